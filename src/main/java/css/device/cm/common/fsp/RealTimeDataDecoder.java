/*
 * Single-method contract that applies one real-time data event to a service panel of type T.
 */
package css.device.cm.common.fsp;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;

@FunctionalInterface
public interface RealTimeDataDecoder<T extends ServicePanel> {

	public void decode(FspRealTimeDataObject event,  T servicePanel);
	
	
}
