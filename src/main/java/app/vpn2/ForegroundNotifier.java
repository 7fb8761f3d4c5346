/*
 * Puts a service into the foreground with an ongoing, low-priority notification that opens
 * MainActivity when tapped, removes it again, and shows short toasts. The notification manager is
 * fetched lazily on first use and shared by showNotification and stopForegroundService. Both use
 * notification id 1, so stopForegroundService undoes what showNotification posted. The toast field
 * holds at most one live toast between showToast and cancelToast.
 */
package app.vpn2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import com.renvatro.app.MainActivity;

import support.SupplierLambda;
import android.widget.Toast;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

public final class ForegroundNotifier {
    public final Service service;
    /**
     * Resolved on first getValue from the supplier built over this object, then reused.
     */
    public final Lazy notificationManagerLazy;

    public ForegroundNotifier(MutableLiveData status, Service service) {
        this.service = service;
        this.notificationManagerLazy = LazyKt.lazy(new SupplierLambda(1, this));
    }

    public final void stopForegroundService() {
        // Leaves the foreground state and removes its notification; the explicit cancel of id 1
        // also clears the notification if it is still posted.
        this.service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        ((NotificationManager) this.notificationManagerLazy.getValue()).cancel(1);
    }

    public final void showNotification(int statusResourceId) {
        // Channels exist only from API 26; older releases post without one and ignore the channel
        // id given to the builder.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("renvatro_channel", this.service.getString(2131624009), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(this.service.getString(2131624008));
            ((NotificationManager) this.notificationManagerLazy.getValue()).createNotificationChannel(channel);
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        Service service = this.service;
        intent.setClass(service, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT means each call reuses and refreshes the same
        // pending intent rather than creating another; FLAG_IMMUTABLE keeps its intent from being
        // altered by the receiver.
        PendingIntent activity = PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.service, "renvatro_channel");
        builder.setSmallIcon(2131165301);
        // The title is a string resource or the literal, chosen by isBlank.
        if (StringsKt.isBlank("RenvaTro")) {
            String string = this.service.getString(2131623965);
            builder.setContentTitle(string);
        } else {
            builder.setContentTitle("RenvaTro");
        }
        // The body text is the caller's resource id, so each status change calls this again with a
        // new id to update the same notification.
        builder.setContentText(this.service.getString(statusResourceId));
        builder.setContentIntent(activity);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setCategory("service");
        // Id 1 must match the cancel in stopForegroundService.
        this.service.startForeground(1, builder.build());
    }

    public Toast toast;

    /** Shows one toast at a time; a new one replaces the last. */
    public final void showToast(int resourceId) {
        // Cancelling first makes sure an earlier toast does not stay queued behind the new one.
        cancelToast();
        toast = Toast.makeText(this.service, resourceId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public final void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
