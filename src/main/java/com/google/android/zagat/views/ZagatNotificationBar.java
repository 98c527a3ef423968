/*
 * Inflates its layout into itself and wires both image buttons to its own onClick. A tap removes
 * the bar from its parent and then passes the tapped button's id to a single listener.
 * ZagatActivity adds it to the content view after calling setMessage and setNotificationListener,
 * and setIcons is optional.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorretor.android.widgets.TypefacedTextView;
import com.google.zagat.R;

/**
 * Message bar with a cancel button on the left and a confirm button (R.id.notification_check) on
 * the right. A tap on either button removes the bar and reports the button's id.
 */
public class ZagatNotificationBar extends RelativeLayout implements View.OnClickListener
{
	public interface OnClickListener
	{
		/**
		 * id is the view id of the tapped button, R.id.notification_cancel or
		 * R.id.notification_check.
		 */
		public void onClick(ZagatNotificationBar notificationBar, int id);
	}

	TypefacedTextView mMessage;
	ImageView mCancel;
	ImageView mCheck;
	OnClickListener mListener;

	public ZagatNotificationBar(Context context)
	{
		super(context);
		createUI(context);
	}

	public void createUI(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the layout's children this bar's own children, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.zagat_notification_bar, this, true);
		setBackgroundResource(R.color.dark_grey_bg);
		// Being clickable, the bar takes taps on its background, so they do not reach the views
		// underneath.
		setClickable(true);

		mMessage = (TypefacedTextView) findViewById(R.id.notification_message);
		mCancel = (ImageView) findViewById(R.id.notification_cancel);
		mCancel.setOnClickListener(this);
		mCheck = (ImageView) findViewById(R.id.notification_check);
		mCheck.setOnClickListener(this);
	}

	public void setMessage(String message)
	{
		mMessage.setText(message);
	}

	/**
	 * Replaces the default cancel and check images.
	 */
	public void setIcons(int cancelRes, int checkRes)
	{
		mCancel.setImageResource(cancelRes);
		mCheck.setImageResource(checkRes);
	}

	public void setNotificationListener(OnClickListener listener)
	{
		mListener = listener;
	}

	public void dismiss()
	{
		// Does nothing when the bar is not attached, so a second call, or a call on a bar never
		// shown, has no effect.
		if (getParent() != null)
		{
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The bar is removed before the listener runs, so the listener can show another bar
		// straight away. A listener must be set before either button is tapped.
		dismiss();
		mListener.onClick(this, v.getId());
	}
}
