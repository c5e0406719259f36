/*
 * Keeps particles, and the bodies that join pairs of them, in doubly linked lists, and moves them
 * forward one time step per call to step. Each body puts one contact edge into each of its two
 * particles' contact lists, so a particle can reach every body attached to it and the particle at
 * that body's other end. step runs solve, which clears the visited flags and then integrates each
 * awake particle that has contacts. The visited flags let each body act at most once per step. The
 * destroy methods undo the links that the create methods add.
 */
package physics2;

import body.Body;
import body.BodyDef;
import body.ContactEdge;

import physics.PhysicsDebug;
import physics.Vec2;

public class World {
    private final Vec2 gravity;

    // linked list
    private Particle particles;

    /**
     * Head of the body list; as with particles, nodes link through prev and next, and new nodes go
     * at the front.
     */
    private Body bodies;

    /**
     * Counts are kept beside the lists; each destroy method returns early when its count is zero
     * or less.
     */
    private int particleCount;
    private int bodyCount;

    /**
     * Uses a default-constructed Vec2 as gravity.
     */
    public World() {
        this(new Vec2());
    }

    public World(Vec2 gravity) {
        this.gravity = gravity;
        particles = null;
        bodies = null;
        particleCount = 0;
        bodyCount = 0;
    }

    private void printParticles() {
        Particle p = particles;
        while (p != null) {
            PhysicsDebug.logWorld("world has body ====>>> " + p);
            p = p.next;
        }
    }

    /**
     * All flags are cleared first, so bodies marked during the previous step are processed again
     * in this one.
     */
    private void solve(float dt) {
        for (Particle p = particles; p != null; p = p.next) {
            p.visited = false;
        }
        for (Body b = bodies; b != null; b = b.next) {
            b.visited = false;
        }
        for (Particle p = particles; p != null; p = p.next) {
            // Sleeping particles and particles with no contacts are neither moved nor have their
            // force cleared.
            if (!p.visited && p.awake && p.getContactCount() != 0) {
                simulateParticle(p, dt);
                p.visited = true;
                // Clears the force so the next step starts with no accumulated force; this happens
                // only for particles that were simulated.
                p.force.setZero();
            }
        }
    }

    /**
     * Adds the force to velocity, damps it, lets each attached body correct the particle, then
     * moves the position with the resulting velocity.
     */
    private void simulateParticle(Particle p, float dt) {
        p.beginStep();
        p.velocity.add(p.force.multiply(p.gravityScale).multiply(dt));
        // Damping divides velocity by 1 + damping*dt; for example, damping 0.5 and dt 0.1 scale
        // velocity by 1/1.05, about 0.952.
        p.velocity.multiply(1.0f / (1.0f + p.damping * dt));
        for (ContactEdge edge = p.contacts; edge != null; edge =
                edge.nextEdge) {
            Body b = edge.body;
            // A body joining two particles is reached from both particles' edge lists; the flag
            // makes it act only from the first one reached.
            if (b.visited) {
                continue;
            }
            b.visited = true;
            Particle p2 = edge.particle;
            // The body is already marked visited before this check, so it stays skipped for this
            // step even when the far particle is visited or asleep.
            if (p2.visited || !p2.awake) {
                continue;
            }
            b.solve(p, dt);
            // update edge.body
            for (int i = 0; i < 4; i++) {
                edge.body.apply(p);
            }
        }
        // Position is moved after the body corrections, so it uses the corrected velocity.
        p.position.x += p.velocity.x * dt;
        p.position.y += p.velocity.y * dt;

        p.endStep();
    }

    // create a particle whose properties correspond to the parameters
    public Particle createParticle(
            Vec2 pos,
            int index,
            int weight,
            float damping,
            float gravityScale,
            String name) {
        Particle rv = new Particle(pos, index, weight, damping, gravityScale);
        rv.setTag(name);

        // add to particles
        rv.prev = null;
        // Inserts at the front, so the newest particle becomes the head and the old head's prev is
        // pointed back at it.
        rv.next = particles;
        if (particles != null) {
            particles.prev = rv;
        }
        particles = rv;
        particleCount += 1;

        if (PhysicsDebug.isDebugDrawEnabled()) {
            printParticles();
        }
        return rv;
    }

    // create a body whose properties correspond to the parameters
    public Body createBody(BodyDef bDef) {
        Body rv = Body.create(this, bDef);
        // When Body.create gives null, neither list nor any contact list is changed.
        if (rv == null) {
            return null;
        }

        // add to bodies
        rv.prev = null;
        rv.next = bodies;
        if (bodies != null) {
            bodies.prev = rv;
        }
        bodies = rv;
        bodyCount += 1;

        // contact edges
        rv.edgeA.body = rv;
        // edgeA goes at the front of particle A's contact list and names particle B as its far
        // end; edgeB mirrors this in particle B's list.
        rv.edgeA.particle = rv.getParticleB();
        rv.edgeA.prevEdge = null;
        rv.edgeA.nextEdge = rv.getParticleA().contacts;
        if (rv.getParticleA().contacts != null) {
            rv.getParticleA().contacts.prevEdge = rv.edgeA;
        }
        rv.getParticleA().contacts = rv.edgeA;
        rv.edgeB.body = rv;
        rv.edgeB.particle = rv.getParticleA();
        rv.edgeB.prevEdge = null;
        rv.edgeB.nextEdge = rv.getParticleB().contacts;
        if (rv.getParticleB().contacts != null) {
            rv.getParticleB().contacts.prevEdge = rv.edgeB;
        }
        rv.getParticleB().contacts = rv.edgeB;

        return rv;
    }

    public void destroyParticle(Particle particle) {
        if (particleCount <= 0) {
            return;
        }

        ContactEdge ce = particle.contacts;
        while (ce != null) {
            // The next edge is read before destroyBody runs, because destroyBody nulls this edge's
            // prevEdge and nextEdge.
            ContactEdge ce0 = ce;
            ce = ce.nextEdge;
            Body contact = ce0.body;
            if (contact != null) {
                destroyBody(contact);
            }
            // Keeps the particle's list head on an edge that has not yet been removed while the
            // loop runs.
            particle.contacts = ce;
        }
        // clear remaining references.
        particle.contacts = null;

        // remove from particles
        if (particle.prev != null) {
            particle.prev.next = particle.next;
        }

        if (particle.next != null) {
            particle.next.prev = particle.prev;
        }

        // When the removed particle was the head, the next particle becomes the head.
        if (particle == particles) {
            particles = particle.next;
        }

        particleCount -= 1;
    }

    public void destroyBody(Body body) {
        if (bodyCount <= 0) {
            return;
        }

        // remove from bodies
        if (body.prev != null) {
            body.prev.next = body.next;
        }

        if (body.next != null) {
            body.next.prev = body.prev;
        }

        if (body == bodies) {
            bodies = body.next;
        }

        Particle particleA = body.getParticleA();
        Particle particleB = body.getParticleB();

        // Each edge is removed like a list node: its neighbours are joined, and the owning
        // particle's head moves on if the edge was first.
        ContactEdge ce0 = body.edgeA;
        // remove contact edges, from the perspective of particle A
        if (ce0.prevEdge != null) {
            ce0.prevEdge.nextEdge = ce0.nextEdge;
        }
        if (ce0.nextEdge != null) {
            ce0.nextEdge.prevEdge = ce0.prevEdge;
        }
        if (ce0 == particleA.contacts) {
            particleA.contacts = ce0.nextEdge;
        }

        // Clearing the links keeps the removed edge from reaching back into the particle's list.
        ce0.prevEdge = null;
        ce0.nextEdge = null;

        ce0 = body.edgeB;
        // remove contact edges, from the perspective of particle B
        if (ce0.prevEdge != null) {
            ce0.prevEdge.nextEdge = ce0.nextEdge;
        }
        if (ce0.nextEdge != null) {
            ce0.nextEdge.prevEdge = ce0.prevEdge;
        }
        if (ce0 == particleB.contacts) {
            particleB.contacts = ce0.nextEdge;
        }

        ce0.prevEdge = null;
        ce0.nextEdge = null;

        bodyCount -= 1;
    }

    public Vec2 getGravity() {
        return gravity;
    }

    /**
     * Each call moves the world forward by dt through one solve pass.
     */
    public void step(float dt) {
        solve(dt);
    }
}
