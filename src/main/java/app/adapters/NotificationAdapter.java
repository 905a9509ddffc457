/*
 * Backs a RecyclerView of notifications from one shared instance whose activity, inflater and list
 * are static and are refreshed through getInstance. Each real row is bound by bindNotificationRow,
 * which bolds unread entries, prefers the summary over the message, and picks valid_from or
 * published_on for a relative time. It also shows a link and a Glide-loaded thumbnail when they
 * are present. One extra trailing row always follows the list; it uses an empty layout whose
 * children are hidden. Tapping a row's card shows a loading dialog and hands the tapped
 * NotificationModel to the registered OnNotificationClickListener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.ocpsoft.prettytime.PrettyTime;
import com.bumptech.glide.request.RequestOptions;
import app.util.AppUtils2;
import app.util.LoadingDialog;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.model.NotificationModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotificationAdapter  extends RecyclerView.Adapter {
	/**
	 * Tag set on the root view of both the real row holders and the trailing empty holder.
	 */
	public static String contentTag = "Content";
	/**
	 * These fields are static, so every getInstance caller shares and overwrites the same
	 * activity, inflater and list used by the single instance.
	 */
	private static Activity activity;
	private static NotificationAdapter instance = null;
	private static LayoutInflater inflater;
	private static ArrayList notifications = new ArrayList();
	/**
	 * Per-instance listener; because getInstance always returns the same object, the most recent
	 * setter wins.
	 */
	private OnNotificationClickListener listener;

	private NotificationAdapter() {
	}

	/**
	 * The activity is replaced on every call, even with null. The inflater and list are replaced
	 * only when the activity is non-null, and any exception is recorded to Crashlytics before the
	 * current instance is returned.
	 */
	public static NotificationAdapter getInstance(Activity appActivity, ArrayList al) {
		try {
			activity = appActivity;
			if (appActivity != null) {
				inflater = LayoutInflater.from(appActivity);
				// A null or empty list leaves the previous contents in place: holding 3
				// notifications and passing an empty list still shows 3 rows.
				if (al != null && al.size() > 0) {
					notifications.clear();
					notifications.addAll(al);
				}

			}

			// Created lazily on the first call and reused afterwards; later calls only refresh the
			// static state.
			if (instance == null)
				instance = new NotificationAdapter();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return (instance);
	}

	/**
	 * Turns an epoch-millisecond value into a PrettyTime relative phrase measured against now.
	 */
	private String formatDate(long utcTime) {
		PrettyTime df = new PrettyTime();
		String str = "";
		try {
			str = df.format(new Date(utcTime));
		} catch (Exception e) {
			// If formatting fails, the phrase for the current moment is used instead.
			str = df.format(new Date());
		}
		return str;
	}

	/**
	 * Returns the current instant in epoch milliseconds; the comparison in bindNotificationRow
	 * uses it against parsed server times.
	 */
	public long getUtcTimeMillis() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		return cal.getTimeInMillis();
	}

	/**
	 * Reads a "yyyy-MM-dd HH:mm:ss" string as UTC and returns epoch milliseconds. Null, empty or
	 * unparseable input yields 0, which callers treat as "no time": a string one second after the
	 * epoch yields 1000.
	 */
	public long parseUtcTimeMillis(String strDate) {
		long timeInMillis = 0;
		try {
			if (!TextUtils.isEmpty(strDate)) {
				SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				dt.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date = dt.parse(strDate);
				if (date != null) {
					timeInMillis = date.getTime();
				}
			}
		} catch (ParseException e) {
			// Parse failures are recorded to Crashlytics, and the method still returns 0.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return timeInMillis;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Binds only positions inside the list; the trailing empty row and any out-of-range position
	 * are left untouched.
	 */
	public void bindNotificationRow(NotificationViewHolder vh, int position) {
		if (notifications.size() > 0 && position < notifications.size()) {
			String title = ((NotificationModel) notifications.get(position)).getTitle();
			String summary = ((NotificationModel) notifications.get(position)).getSummary();
			String message = ((NotificationModel) notifications.get(position)).getMessage();
			String publishedOn = ((NotificationModel) notifications.get(position)).getPublished_on();
			String validFrom = ((NotificationModel) notifications.get(position)).getValid_from();
			((NotificationModel) notifications.get(position)).getExpiry_date();
			String iconUrl = ((NotificationModel) notifications.get(position)).getThumbnail();
			// Only an is_read value of exactly 1 counts as read; every other value renders the row
			// bold.
			boolean readFlag = ((NotificationModel) notifications.get(position)).getIs_read() == 1 ? true : false;

			if (!TextUtils.isEmpty(title)) {
				vh.titleText.setText(title);
				if (readFlag) {
					// Typeface.create with NORMAL strips a bold style that a recycled holder may
					// carry from an earlier unread row, so read rows return to the regular weight.
					vh.titleText.setTypeface(Typeface.create(vh.titleText.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
				} else {
					vh.titleText.setTypeface(vh.titleText.getTypeface(), Typeface.BOLD);
				}
			} else {
				vh.titleText.setText("");
			}

			// The summary wins when present; otherwise the full message is shown, and the text is
			// cleared when both are empty.
			if (!TextUtils.isEmpty(summary)) {
				vh.messageText.setText(summary);
				if (readFlag) {
					vh.messageText.setTypeface(Typeface.create(vh.messageText.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
				} else {
					vh.messageText.setTypeface(vh.messageText.getTypeface(), Typeface.BOLD);
				}
			} else if (!TextUtils.isEmpty(message)) {
				vh.messageText.setText(message);
				if (readFlag) {
					vh.messageText.setTypeface(Typeface.create(vh.messageText.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
				} else {
					vh.messageText.setTypeface(vh.messageText.getTypeface(), Typeface.BOLD);
				}
			} else {
				vh.messageText.setText("");
			}

			long displayTime = 0;
			long currentTime = getUtcTimeMillis();
			long validTime = parseUtcTimeMillis(validFrom);
			// valid_from is used only once it parses and has been reached: valid 1000 against now
			// 5000 shows valid_from. A future or unparseable valid_from falls back to
			// published_on.
			if (currentTime > 0 && validTime > 0 && currentTime >= validTime) {
				displayTime = validTime;
				if (!TextUtils.isEmpty(validFrom)) {
					vh.timeText.setText(formatDate(displayTime));
					if (readFlag) {
						vh.timeText.setTypeface(Typeface.create(vh.timeText.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
					} else {
						vh.timeText.setTypeface(vh.timeText.getTypeface(), Typeface.BOLD);
					}
				}
			} else {
				displayTime = parseUtcTimeMillis(publishedOn);
				if (!TextUtils.isEmpty(publishedOn)) {
					vh.timeText.setText(formatDate(displayTime));
					if (readFlag) {
						vh.timeText.setTypeface(Typeface.create(vh.timeText.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
					} else {
						vh.timeText.setTypeface(vh.timeText.getTypeface(), Typeface.BOLD);
					}
				}
			}

			// The link appears only when the row is non-null, has a notification type and has a
			// non-empty URL; otherwise the link views are hidden.
			if (notifications.get(position) != null
					&& ((NotificationModel) notifications.get(position)).getNotification_type() != null
					&& !TextUtils.isEmpty(((NotificationModel) notifications.get(position)).getUrl())) {
				// Layouts without a tv_link view skip the link handling entirely.
				if (vh.linkText != null) {
					final String url = ((NotificationModel) notifications.get(position)).getUrl();
					if (!TextUtils.isEmpty(url)) {
						vh.linkText.setText(url);
						vh.linkLayout.setVisibility(View.VISIBLE);
						vh.linkText.setVisibility(View.VISIBLE);
					} else {
						vh.linkLayout.setVisibility(View.GONE);
						vh.linkText.setVisibility(View.GONE);
					}
				}
			} else {
				if (vh.linkText != null) {
					vh.linkLayout.setVisibility(View.GONE);
					vh.linkText.setVisibility(View.GONE);
				}
			}

			// A non-empty thumbnail URL is upgraded through AppUtils2.upgradeToHttps and loaded
			// with the placeholder drawable used for both loading and error; an empty URL hides
			// the image.
			if (!TextUtils.isEmpty(iconUrl)) {
				if (vh.imageView != null) {
					vh.imageView.setVisibility(View.VISIBLE);
					Glide.with(activity)
							.load(AppUtils2.upgradeToHttps(iconUrl))
							.apply(new RequestOptions().placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder))
							.into(vh.imageView);
				}
			} else {
				if (vh.imageView != null) {
					vh.imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// One extra row is always added for the empty footer: 3 notifications give 4 rows, and an
		// empty list still gives 1.
		return notifications.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The layout resource id itself serves as the view type, so onCreateViewHolder can inflate
		// it directly.
		if (position < notifications.size())
			return R.layout.notification_recycler_view_row;
		return R.layout.notification_recycler_view_row_empty;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The trailing empty row has nothing to bind, so only list positions reach
		// bindNotificationRow.
		if (position < notifications.size()) {
			NotificationViewHolder vh = (NotificationViewHolder) holder;
			bindNotificationRow(vh, position);
		}
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is a layout id from getItemViewType; any type other than the empty layout gets
		// a NotificationViewHolder.
		View v = inflater.inflate(viewType, parent, false);
		if (viewType != R.layout.notification_recycler_view_row_empty)
			return new NotificationViewHolder(v);
		return new EmptyViewHolder(v);
	}

	public interface OnNotificationClickListener {
		void onNotificationClick(NotificationModel notificationModel);
	}

	public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ConstraintLayout notificationCard;
		TextView titleText;
		TextView messageText;
		TextView timeText;
		TextView linkText;
		ImageView imageView;
		LinearLayout linkLayout;

		NotificationViewHolder(View v) {
			super(v);
			v.setTag(contentTag);
			linkLayout = v.findViewById(R.id.layout_link);
			notificationCard = v.findViewById(R.id.notification_card);
			// The click listener is attached to the card only, and only when the layout contains
			// one.
			if (notificationCard != null)
				notificationCard.setOnClickListener(this);

			titleText = v.findViewById(R.id.notification_title);
			messageText = v.findViewById(R.id.notification_message);
			linkText = v.findViewById(R.id.tv_link);
			timeText = v.findViewById(R.id.notification_time);
			imageView = v.findViewById(R.id.notification_image);
		}

		@Override
		public void onClick(View v) {
			// The loading dialog is shown before the position is checked and before the listener
			// is called.
			LoadingDialog.show(activity);
			v.getId();
			try {
				// getLayoutPosition is checked against the list size so the trailing row or a
				// stale position never indexes the list.
				if (notifications.size() > getLayoutPosition() && getLayoutPosition() >= 0) {
					final int clickPositon = getLayoutPosition();
					if (listener != null) {
						listener.onNotificationClick((NotificationModel) notifications.get(clickPositon));
					}
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	public class EmptyViewHolder extends RecyclerView.ViewHolder {
		ConstraintLayout notificationCard;
		TextView titleText;
		TextView messageText;
		TextView timeText;
		ImageView imageView;

		EmptyViewHolder(View v) {
			super(v);
			v.setTag(contentTag);
			notificationCard = v.findViewById(R.id.notification_card);
			// INVISIBLE keeps each view's space in the layout, so the footer row takes the same
			// height as a real row but shows nothing.
			notificationCard.setVisibility(View.INVISIBLE);

			titleText = v.findViewById(R.id.notification_title);
			titleText.setVisibility(View.INVISIBLE);

			messageText = v.findViewById(R.id.notification_message);
			messageText.setVisibility(View.INVISIBLE);

			timeText = v.findViewById(R.id.notification_time);
			timeText.setVisibility(View.INVISIBLE);

			imageView = v.findViewById(R.id.notification_image);
			imageView.setVisibility(View.INVISIBLE);


		}
	}
}
