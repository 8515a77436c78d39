/*
 * Gives the API tests a client of IPCCommunicator as another app would see it: the service is
 * created, bound through onBind and wrapped with the AIDL stub once per test instance. Commands
 * that answer at once go through send on the test thread. Commands that wait for a screen run in a
 * Call on a thread of their own while the test moves the app's screens forward, and the answer is
 * collected afterwards. login chains these steps to open the login, session and HOS screens in
 * order.
 */
package com.BRADALOR.tpMobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.RemoteException;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.Shell.Forms.SessionActivity;

import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;

/**
 * Base of the API tests: commands sent through IPCCommunicator as another app binds it.
 */
public abstract class IpcTestBase extends AppTestBase {

	private IIPCCommunicator m_ipc;

	/** The service as another app binds it; bound on the main thread. */
	private IIPCCommunicator ipc() {
		// The service is created lazily and cached, so send and every Call of this test share one
		// service instance.
		if (m_ipc == null)
			m_ipc = IIPCCommunicator.Stub.asInterface(Robolectric.buildService(IPCCommunicator.class)
					.create().get().onBind(new Intent(m_app, IPCCommunicator.class)));
		return m_ipc;
	}

	/** Sends a command that answers at once, as a bound app does. */
	protected String send(String cmd) {
		try {
			return ipc().sendCommandToServer(cmd);
		} catch (RemoteException e) {
			// RemoteException is wrapped unchecked so that tests need not declare it.
			throw new RuntimeException(e);
		}
	}

	/** A command that waits for a screen, sent from a thread of its own while the test runs the app. */
	protected class Call {
		private final FutureTask<String> m_task;
		private final Thread m_thread;

		public Call(final String cmd) {
			final IIPCCommunicator ipc = ipc();
			// The interface is fetched on the calling thread before the worker starts, so the
			// binding happens on the main thread.
			m_task = new FutureTask<String>(() -> ipc.sendCommandToServer(cmd));
			m_thread = new Thread(m_task);
			m_thread.start();
		}

		/** Runs the app until the command waits for its screen's report. */
		public void waiting() {
			// The WAITING state marks the point where the command parks; waitFor keeps the app
			// running until then.
			waitFor(() -> m_thread.getState() == Thread.State.WAITING, "the command waiting");
		}

		public String answer() throws Exception {
			waitFor(m_task::isDone, "the answer");
			// get rethrows a failure of the command as an ExecutionException.
			return m_task.get();
		}
	}

	/**
	 * Logs the driver in from the shell silently through the API: returns the HOS screen once the
	 * processor has taken the session up and the screen shows the driver's hours.
	 */
	protected HOSActivity login(String did) throws Exception {
		// The Call starts first because the login command does not answer until the screens below
		// have run.
		Call call = new Call("cmd=login;version=1.0;did=" + did + ";mode=silent");
		waitForNext(LoginActivity.class);
		startNext(LoginActivity.class);
		waitForNext(SessionActivity.class);
		startNext(SessionActivity.class);
		waitForNext(HOSActivity.class);
		HOSActivity hos = startNext(HOSActivity.class);
		// The answer is read only after the three screens have been started.
		assertEquals("resp=ack;text=Login success for " + did, call.answer());
		// The hours count as shown once the time text contains a colon.
		waitFor(() -> ((TextView) hos.findViewById(R.id.driver_time)).getText().toString().contains(":"), "the hours");
		return hos;
	}
}
