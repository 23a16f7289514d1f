/*
 * Base panel that opens a two-way real-time status session on init and ends it when the frame
 * closes. init builds a start task with key 2002 and three commands, then passes it to
 * startTwoWayCommunication together with the operations the subclass supplies. A non-zero start
 * status, or incoming data carrying error -262160, shows an error popup and asks the frame to
 * close. The closing listener ends the session with a STOP_COMPARATOR_RTS_SESSION task. Data
 * values are not decoded here.
 */
package css.device.cm.common.component.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.FrameClosingListener;
import css.core.screens.component.ServicePanel;
import css.core.service.session.Command;
import css.core.service.session.Operation;
import css.core.service.session.SessionException;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.device.cm.common.fsp.StatusCommand;
import css.device.cm.common.fsp.StatusOperation;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentCommandConfiguration;

import java.util.Collections;
import java.util.Set;

public abstract class LocalStatusServicePanel extends ServicePanel {

	private static final long serialVersionUID = -354712119608777460L;
	private static final CssLogger LOG = CssLogger.getCssLogger(LocalStatusServicePanel.class);

	@Override
	public void init() {
		// The callback receives the start task's status; any non-zero status reports the error and
		// closes the frame.
		final Task task = Task.of((status, data) -> {
			if (status != 0) {
				LOG.warn("Real Time Status Session Error");
				(new ErrorPopup()).display(-262182);
				getFrameRequestClosingListener().actionPerformed();
			}
		}, 2002, new Command[] {
				AlignmentCommandConfiguration.PROTOCOL_CONNECTION_TYPE.generate(new Byte((byte) 0)),
				AlignmentCommandConfiguration.TRANSMISSION_TYPE.generate(new Byte((byte) 0)),
				StatusCommand.CRITICAL_MESSAGE_SUPPORT.generate(new Byte((byte) 1)) });
		try {
			// This handler only checks errors and never reads data values; -262184 is logged at
			// info level, and any other non-zero code is ignored.
			getSession().startTwoWayCommunication(data -> {
				if (data == null) {
					LOG.error("Data is null");
					return;
				}
				int error = data.getError();
				if (error != 0) {
					if (error == -262160) {
						(new ErrorPopup()).display(-262160);
						getFrameRequestClosingListener().actionPerformed();
					} else if (error == -262184) {
						LOG.info("Device is being reset");
					}
				}
			}, getLocalStatusOperations(), task);
		} catch (final SessionException e) {
			// If the session cannot be started, the panel stays open with only a warning logged.
			LOG.warn("Cannot establish two way communication.", e);
		}
	}

	/**
	 * The operations to subscribe to; init calls this while starting the session.
	 */
	protected abstract Set<Operation> getLocalStatusOperations();

	@Override
	public Set<StatusBarComponent> getStatusBarComponents() {
		return Collections.emptySet();
	}

	@Override
	public FrameClosingListener getFrameClosingListener() {
		// The returned listener, not this getter, ends the session, and only a non-zero status
		// from that stop task is logged.
		return () -> {
			getSession().terminateTwoWayCommunication(Task.of((status, data) -> {
				if (status != 0) {
					LOG.warn("Error " + status + " occurred while trying to close session");
				}
			}, StatusOperation.STOP_COMPARATOR_RTS_SESSION.getKey(), new Command[0]));
		};
	}

	@Override
	public void decode(FspRealTimeDataObject fdo) {
	}

}
