/*
 * Tracks the host's child activities by id and forwards the parent's life cycle only to the child
 * started last. startActivity builds a child, makes it current and passes it to the
 * ActivityGroup's shadow. After that, the dispatch methods act only on the current child, and the
 * resumed flag keeps resume and pause strictly alternating. destroyActivity stops the current
 * child before destroying it, and dispatchDestroy applies it to every child in start order. Until
 * a child is started, every dispatch does nothing and getCurrentActivity gives null.
 */
package com.hg.townsmen6;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part of LocalActivityManager, which Robolectric cannot run on SDK 35: each child
 * activity is built by Robolectric (created, started and resumed, but not made visible, so that its
 * decor view can become the parent's content view) and follows the parent's pause and resume.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	/**
	 * The real manager, read only for its private parent activity.
	 */
	@RealObject
	private LocalActivityManager realManager;

	/**
	 * Controllers by id, in start order, which is also the order in which dispatchDestroy destroys
	 * them.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();

	/**
	 * Null before the first start and after the current child is destroyed; every dispatch checks
	 * it first.
	 */
	private String currentId;

	/** Whether the current child is resumed, so that the parent's resume and pause reach it once. */
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// The child is resumed here whatever state the parent is in, which is why resumed is set
		// to true below.
		ActivityController<? extends Activity> child = Robolectric.buildActivity(classOf(intent), intent)
				.create().start().postCreate(null).resume();
		children.put(id, child);
		currentId = id;
		resumed = true;
		// The parent sits in a private field of the manager, so it is read by reflection; a parent
		// that is not an ActivityGroup is not told about the child.
		Activity parent = ReflectionHelpers.getField(realManager, "mParent");
		if (parent instanceof ActivityGroup) {
			// Lets the group's getCurrentActivity return the same child as this manager.
			Shadows.shadowOf((ActivityGroup) parent).setCurrentActivity(child.get());
		}
		return child.get().getWindow();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// While currentId is set it is a key of children, because destroyActivity clears it before
		// removing the entry.
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> child = children.get(id);
		// An unknown id changes nothing.
		if (child == null) {
			return null;
		}
		if (finish) {
			child.get().finish();
		}
		// The current child is paused (if resumed) and stopped first, so its controller goes
		// through pause, stop and destroy in that order; other children are destroyed directly.
		if (id.equals(currentId)) {
			dispatchStop();
			currentId = null;
		}
		children.remove(id);
		child.destroy();
		return child.get().getWindow();
	}

	@Implementation
	protected void dispatchResume() {
		// A second dispatchResume in a row does nothing, because an already resumed child is
		// skipped.
		if (currentId != null && !resumed) {
			children.get(currentId).resume();
			resumed = true;
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (currentId != null && resumed) {
			children.get(currentId).pause();
			resumed = false;
		}
	}

	@Implementation
	protected void dispatchStop() {
		if (currentId != null) {
			// Pausing first means the child is never stopped while still marked resumed.
			dispatchPause(false);
			children.get(currentId).stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// The ids are copied first because destroyActivity removes entries, which would break
		// iteration over the live key set.
		for (String id : children.keySet().toArray(new String[0])) {
			destroyActivity(id, finishing);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// The intent must name its component explicitly, since the class is loaded by that
			// name.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
