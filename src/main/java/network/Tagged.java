/*
 * Gives an object a string tag; TransactionExecutor.cancel accepts such objects.
 */
package network;

import com.nearme.network.proguard.annotations.DoNotProGuard;

@DoNotProGuard
public interface Tagged {

    String getTag();
}
