/*
 * Stand-in server (netbarserver.NetbarServer): one area of the app's servers. Each area adds its
 * endpoints in a class of its own that implements this, and NetbarServer lists it in parts().
 */
package netbarserver;

public interface Part {
    /** Adds this area's endpoints with s.route(...). */
    void register(NetbarServer s);
}
