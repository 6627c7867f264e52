package com.nhaarman.listviewanimations.itemmanipulation.c.a;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of pending positions and reports each processed view,
 * together with its position, to a {@link c} callback.
 */
public class b extends com.nhaarman.listviewanimations.itemmanipulation.c.c {

	private final c	a;
	private final Collection<Integer>		b	= new LinkedList<Integer>();
	private final Map<Integer, View>		c		= new HashMap<Integer, View>();
	private final List<Integer>				d_5	= new LinkedList<Integer>();
	private final Collection<View>			e		= new LinkedList<View>();

	public b(final com.nhaarman.listviewanimations.a.d listAnimationAdapter, final c listener) {
		super(listAnimationAdapter, listener);
		this.a = listener;
	}

	/**
	 * Acts only when b() and e() both return 0; until then the collected views and positions stay
	 * queued for a later call.
	 */
	protected void a() {
		if (b() == 0 && e() == 0) {
			a(e);
			a(d_5);

			// The new pending set is computed from the old contents of b, so it must come before
			// the clear below. b is final, so it is refilled in place.
			Collection<Integer> newPendingPositions = d.a(b, d_5);
			b.clear();
			b.addAll(newPendingPositions);

			e.clear();
			d_5.clear();
		}
	}

	protected void a(final View view) {
		super.a(view);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Zero height collapses the row. Passing the params back through setLayoutParams makes the
		// view pick up the change.
		lp.height = 0;
		view.setLayoutParams(lp);
	}

	/**
	 * Only the position decides; the view argument is not consulted.
	 */
	protected boolean a(final View view, final int position) {
		return b.contains(position);
	}

	/**
	 * A position reported without a view is queued in d_5 and triggers a() at once.
	 */
	protected void b(int position) {
		d_5.add(position);
		a();
	}

	protected void b(final View view, final int position) {
		super.b(view, position);
		e.add(view);
		d_5.add(position);
		a.a(view, position);
	}

	public boolean f() {
		return !b.isEmpty();
	}

	public void g() {
		// b(View, int) appends to d_5 and e, never to b, so this loop does not modify the
		// collection it iterates.
		for (int pendingPosition : b) {
			b(c.get(pendingPosition), pendingPosition);
		}
	}

}
