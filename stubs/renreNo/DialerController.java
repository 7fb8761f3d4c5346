// Stand-in for the native Go core library (renreNo), which cannot be had here.
package renreNo;

/** Asked to protect each socket the core opens, so it bypasses the VPN. */
public interface DialerController {
    boolean protectFd(long fd);
}
