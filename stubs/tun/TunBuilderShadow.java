/*
 * Stand-in for the tun device, which the Robolectric host does not have: VpnService.Builder.establish
 * answers with a real descriptor (a temporary file) instead of null. Registered in robolectric.properties.
 */
package tun;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VpnService.Builder.class)
public class TunBuilderShadow {
    /** Set by a test to make the next establish fail as a device without a tun would. */
    public static boolean unavailable;

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (unavailable) return null;
        File device = File.createTempFile("tun", null);
        device.deleteOnExit();
        return ParcelFileDescriptor.open(device, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
