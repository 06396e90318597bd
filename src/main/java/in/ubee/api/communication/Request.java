/*
 * Wraps a BaseHttpTask so callers can cancel and poll it. A null task counts as already terminated
 * and never canceled, and cancel on it does nothing.
 */
package in.ubee.api.communication;

import in.ubee.private_.BaseHttpTask;

public final class Request {
	private BaseHttpTask httpRequest;

	private Request(BaseHttpTask httpRequest) {
		this.httpRequest = httpRequest;
	}

	static public Request get(BaseHttpTask task) {
		return new Request(task);
	}

	public void cancel() {
		if (httpRequest != null)
			httpRequest.cancel();
	}

	public boolean isCanceled() {
		return httpRequest != null && httpRequest.isCanceled();
	}

	public boolean isTerminated() {
		return httpRequest == null || httpRequest.isFinished() || httpRequest.isCanceled();
	}
}
