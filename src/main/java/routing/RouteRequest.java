package routing;

/**
 * What the Router hands to the RouteHandler services of a kind (see app.router2.Router.route).
 */
public interface RouteRequest {
}
