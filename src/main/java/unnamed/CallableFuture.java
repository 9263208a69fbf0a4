/*
 * Adapts a Callable to TaskRunner. runTask calls it and passes the result or the thrown error to
 * the FutureDelegate. isDone comes from the delegate and describe from the callable's toString.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class CallableFuture extends TaskRunner {
	public final FutureDelegate future;
	public final Callable        callable;

	public CallableFuture(FutureDelegate future, Callable callable) {
		this.future = future;
		// "throw null" raises a NullPointerException, so a null callable fails at construction.
		if (callable == null) throw null;
		this.callable = callable;
	}

	@Override
	public final Object runTask() throws Exception {
		return this.callable.call();
	}

	@Override
	public final String describe() {
		return this.callable.toString();
	}

	@Override
	public final void onFailure(Throwable throwable) {
		this.future.setException(throwable);
	}

	@Override
	public final void onSuccess(Object obj) {
		this.future.setResult(obj);
	}

	@Override
	public final boolean isDone() {
		return this.future.isDone();
	}
}
