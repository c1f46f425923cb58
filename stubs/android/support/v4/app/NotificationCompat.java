// Stand-in for the support library's NotificationCompat: support-v4 r7 (the only one on the registry) has no
// Builder.build(). The Builder hands its work on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder BUILDER;

		public Builder(Context _context) {
			BUILDER = new Notification.Builder(_context);
		}

		public Builder setAutoCancel(boolean _value) {
			BUILDER.setAutoCancel(_value);
			return this;
		}

		public Builder setTicker(CharSequence _value) {
			BUILDER.setTicker(_value);
			return this;
		}

		public Builder setSmallIcon(int _value) {
			BUILDER.setSmallIcon(_value);
			return this;
		}

		public Builder setLargeIcon(Bitmap _value) {
			BUILDER.setLargeIcon(_value);
			return this;
		}

		public Builder setContentTitle(CharSequence _value) {
			BUILDER.setContentTitle(_value);
			return this;
		}

		public Builder setContentText(CharSequence _value) {
			BUILDER.setContentText(_value);
			return this;
		}

		public Builder setContentIntent(PendingIntent _value) {
			BUILDER.setContentIntent(_value);
			return this;
		}

		public Notification build() {
			return BUILDER.build();
		}
	}
}
