package app.vpn2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import com.renvatro.app.MainActivity;

import support.SupplierLambda;

public final class ForegroundNotifier {
    public final Service service;
    public final T1.e_2 notificationManagerLazy;

    public ForegroundNotifier(androidx.lifecycle.z_2 status, Service service) {
        this.service = service;
        this.notificationManagerLazy = new T1.e_2(new SupplierLambda(1, this));
    }

    /**
     * Id 1 matches the one given to startForeground below, so this cancel removes that
     * notification.
     */
    public final void stopForegroundService() {
        this.service.stopForeground(1);
        ((NotificationManager) this.notificationManagerLazy.a()).cancel(1);
    }

    public final void showNotification(int statusResourceId) {
        // Notification channels exist only from API 26; earlier versions skip creating one.
        if (Build.VERSION.SDK_INT >= 26) {
            n0.H_2.e();
            NotificationChannel channel = n0.H_2.b(this.service.getString(2131624009));
            channel.setDescription(this.service.getString(2131624008));
            n0.H_2.f(channel);
            ((NotificationManager) this.notificationManagerLazy.a()).createNotificationChannel(channel);
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        Service service = this.service;
        intent.setClass(service, MainActivity.class);
        intent.setFlags(270532608);
        PendingIntent activity = PendingIntent.getActivity(service, 0, intent, 201326592);
        s.h_2 builder = new s.h_2(this.service, "renvatro_channel");
        builder.p.icon = 2131165301;
        // The title is a string resource or the literal, chosen by m2.l_2.i0.
        if (m2.l_2.i0("RenvaTro")) {
            String string = this.service.getString(2131623965);
            builder.e = s.h_2.b(string);
        } else {
            builder.e = s.h_2.b("RenvaTro");
        }
        builder.f = s.h_2.b(this.service.getString(statusResourceId));
        builder.g = activity;
        builder.p.flags |= 2;
        builder.h = -1;
        builder.l = "service";
        // Same id 1 that stopForegroundService cancels.
        this.service.startForeground(1, builder.a());
    }
}
