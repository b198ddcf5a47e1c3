/*
 * Node that keeps one rect request registered with its layout node's rect manager. B0 makes this
 * node the listener's current node and requests an update if the listener's c is set. C0 clears
 * that link only while it still points here, then cancels and forgets the stored request.
 * requestRectUpdate keys a new t2.d_2 by the layout node id and registers it, or appends it to the
 * chain already held for that id. It then sets the manager's e flag and calls h.
 */
package app.ui.compose;

import app.browse.MultiLambda;

import app.ui.compose.e_2;

public final class RectTrackingNode extends k1.n_2 {
  public t2.d_2 rectRequest;
  public final e_2 listener;

  public RectTrackingNode(e_2 listener) {
    this.listener = listener;
  }

  @Override
  public final void B0() {
    e_2 listener = this.listener;
    listener.b = this;
    if (listener.c != null) {
      requestRectUpdate();
    }
  }

  @Override
  public final void C0() {
    e_2 listener = this.listener;
    // Another node may have claimed the listener since B0, and that node's link must survive.
    if (listener.b == this) {
      listener.b = null;
    }
    // If we have a rect request, we can cancel it.
    t2.d_2 rectRequest = this.rectRequest;
    if (rectRequest != null) {
      rectRequest.b();
    }
    this.rectRequest = null;
  }

  public final void requestRectUpdate() {
    MultiLambda callback = new MultiLambda(7, this, listener);
    k2.g0_2 nestedHost = k2.l_2.x(this);
    int id = nestedHost.j;
    t2.b_2 rectManager =
        ((l2.x_2) k2.j0_2.a(nestedHost))
            .getRectManager();
    d5.s_2 tracker = rectManager.c;
    q.w_2 callbacks = (q.w_2) tracker.e;
    t2.d_2 nestedRectRequest = new t2.d_2(tracker, id, this, callback);
    Object existing = callbacks.b(id);
    // The first request for an id becomes the chain head, so no append is needed.
    if (existing == null) {
      callbacks.h(id, nestedRectRequest);
      existing = nestedRectRequest;
    }
    t2.d_2 last = (t2.d_2) existing;
    if (last != nestedRectRequest) {
      // Append the new request to the end of the chain registered for this id
      while (true) {
        t2.d_2 next = last.d;
        if (next == null) {
          break;
        }
        last = next;
      }
      last.d = nestedRectRequest;
    }
    if (k2.l_2.x(i).o) {
      rectManager.b.t(id, true);
    }
    rectManager.e = true;
    rectManager.h();
    // Keep this request for cancellation on detach.
    rectRequest = nestedRectRequest;
  }
}
