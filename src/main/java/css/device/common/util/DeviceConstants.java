package css.device.common.util;

/**
 * Names of device data used by the device services; it also carries the core names.
 */
public interface DeviceConstants extends css.core.util.DeviceConstants
{
  /** Classpath resource (or file) with the texts of the VPM message codes. */
  String VPM_SERVICE_ERROR_MESSAGES_FILE = "css/device/vpm/messages/VpmServiceErrorMessages.properties"; //$NON-NLS-1$
}
