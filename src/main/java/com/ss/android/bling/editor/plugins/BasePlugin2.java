/*
 * Base for editor plugins. It keeps the root view, an optional PluginListener that receives
 * refresh, save and action requests, a dirty flag, and one EventConnector that owns the plugin's
 * Rx subscriptions so unsubscribeAll can drop them together. Subclasses can override the empty
 * onBitmapChanged, onActionChanged and onBitmapSaved hooks and the canRecycle veto. Each call to
 * the listener is skipped when the listener is null.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.editor.action.EditorAction;

import rx.Observable;
import rx.functions.Action1;

import solid.rx.EventConnector;

public abstract class BasePlugin2
{
	private PluginListener listener;

	/**
	 * Set only by markDirty and never cleared in this class; it gates notifySaveIfDirty.
	 */
	private boolean dirty = false;

	public View rootView;

	private EventConnector subscriptions = new EventConnector();

	public void onBitmapChanged(Bitmap bitmap)
	{
	}

	public void onActionChanged(EditorAction action)
	{
	}

	public void onBitmapSaved(Bitmap bitmap)
	{
	}

	public BasePlugin2(PluginListener listener)
	{
		this.listener = listener;
	}

	protected final void inflateLayout(LayoutInflater inflater, ViewGroup parent, int layoutId, int rvId)
	{
		// With a non-null parent, inflate attaches the layout and returns the parent, so the next
		// line searches the parent for rvId and rootView ends as that view.
		rootView = inflater.inflate(layoutId, parent);
		rootView = rootView.findViewById(rvId);
	}

	protected static Bitmap getBitmapOf(ImageView imageView)
	{
		Drawable drawable = imageView.getDrawable();
		// The instanceof test already rejects null; any drawable that is not a BitmapDrawable also
		// yields null.
		return drawable == null || !(drawable instanceof BitmapDrawable)
				? null
				: ((BitmapDrawable) drawable).getBitmap();
	}

	protected final void recycleBitmap(Bitmap bitmap)
	{
		boolean canRecycle = bitmap != null && !bitmap.isRecycled();

		// The listener can veto recycling, and the subclass hook below gets the last word, so a
		// bitmap is recycled only when all three checks pass.
		if (canRecycle && listener != null && !listener.canRecycleBitmap(bitmap))
		{
			canRecycle = false;
		}

		if (canRecycle && canRecycle(bitmap))
		{
			MiscHelpers.recycle(bitmap);
		}
	}

	/**
	 * 子类可重写此方法，保留某些不想被回收的 Bitmap
	 */
	protected boolean canRecycle(Bitmap bitmap)
	{
		return true;
	}

	public final View findChildView(int id)
	{
		return rootView.findViewById(id);
	}

	public final void setRootVisibility(int visibility)
	{
		rootView.setVisibility(visibility);
	}

	public void unsubscribeAll() { subscriptions.unsubscribeAll(); }

	protected final void requestRefresh()
	{
		if (listener != null) listener.onRefreshRequested();
	}

	protected final void notifySaveIfDirty()
	{
		// Nothing is sent while the plugin is clean, so callers may call this unconditionally.
		if (dirty && listener != null) listener.onSaveRequested();
	}

	protected final void dispatchAction(EditorAction action)
	{
		if (listener != null) listener.onActionRequested(action);
	}

	public void markDirty() { dirty = true; }

	public final <T> void subscribeTo(Observable<T> source, Action1<? super T> subscriber)
	{
		subscriptions.subscribe(source, subscriber);
	}

	protected final <T> void subscribeWithError(Observable<T> source, Action1<? super T> subscriber, Action1<Throwable> onError)
	{
		subscriptions.subscribe(source, subscriber, onError);
	}
}
