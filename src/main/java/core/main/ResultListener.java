/*
 * Declares no methods; loadPayPage passes an empty anonymous instance.
 */
package core.main;

public interface ResultListener {


}
