/*
 * Selects the decoder to apply to a given real-time data event for panels of type T.
 */
package css.device.cm.common.fsp;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;

public interface RealTimeDataDecodingStrategy<T extends ServicePanel> {
	
	public RealTimeDataDecoder<T> getDecoderFor(FspRealTimeDataObject event);
	
}
