package css.device.cm.grv.measurement.fsp;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.service.session.CommandConfiguration;
import css.core.service.session.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumeration which implements the interface for the Operations.
 *
 * @see CommandConfiguration
 */
public enum MeasurementOperation implements Operation {

    /**
     * Each constant holds a key, an op code, a sub op code, a send type and optional command
     * configurations, in that order.
     */
    START_SESSION(2004, (byte) 2, (byte) 2, Operation.Type.SEND),
    STOP_SESSION(2207, (byte) 1, (byte) 2, Operation.Type.SEND),
    ASTRO_TEST_PATTERN_GET(2200, (byte) 7, (byte) 2, Operation.Type.SEND, MeasurementCommandConfiguration.TEST_PATTERN_VALUE),
    ASTRO_TEST_PATTERN_START_SET(2201, (byte) 7, (byte) 0, Operation.Type.SEND, MeasurementCommandConfiguration.TEST_PATTERN_VALUE),
    ASTRO_TEST_PATTERN_STOP_SET(2202, (byte) 7, (byte) 1, Operation.Type.SEND),
	/**
	 * The only REALTIME operation here, and the only one with op code 0xff, which as a signed byte
	 * is -1.
	 */
	START_TRANSMISSION_ERROR_REAL_TIME(2178, (byte) 0xff, (byte) 7, Operation.Type.REALTIME, MeasurementCommandConfiguration.TRANSMISSION_ERROR);

    /* Key of the operation */
    private Integer key;

	/* Op Code of this operation. */
	private Byte operationCode;

	/* Sub Op Code of this operation. Or Operation Module */
	private Byte subOperationCode;

	/* Type defines how operation should be sent to server. */
	private Operation.Type type;

	/* Class name for FspRealTimeDataObject object. */
	private Class<? extends FspRealTimeDataObject> clazz;

	/* Command configurations. */
    private List<CommandConfiguration> commands = new ArrayList<CommandConfiguration>();

    /**
     * Constructor.
     * @param key to set
     * @param operationCode  to set
     * @param subOperationCode  to set
     * @param type  to set
     */
    private MeasurementOperation(Integer key, Byte operationCode, Byte subOperationCode, Operation.Type type) {
    	// Constants built by this constructor keep an empty command list.
    	this.key = key;
    	this.operationCode = operationCode;
    	this.subOperationCode = subOperationCode;
    	this.type = type;
    }

    /**
     * Constructor.
     * @param key to set
     * @param operationCode  to set
     * @param subOperationCode  to set
     * @param type  to set
     * @param configurations set of all command configurations.
     */
    private MeasurementOperation(Integer key, Byte operationCode, Byte subOperationCode, Operation.Type type,
    		CommandConfiguration... configurations) {
    	this.key = key;
    	this.operationCode = operationCode;
    	this.subOperationCode = subOperationCode;
    	this.type = type;
        // Configurations are kept in the order given; duplicates are not filtered out.
        for(CommandConfiguration configuration : configurations) {
            this.commands.add(configuration);
        }
    }

    /* (non-Javadoc)
	 * @see css.core.service.session.Operation#getKey()
	 */
	@Override
	public Integer getKey() {
		return key;
	}

    /* (non-Javadoc)
     * @see css.core.service.session.Operation#getType()
     */
    public Operation.Type getType() {
        return type;
    }

    /* (non-Javadoc)
     * @see css.core.service.session.Operation#getCode()
     */
    public Byte getCode() {
        return operationCode;
    }

    /* (non-Javadoc)
     * @see css.core.service.session.Operation#getSubCode()
     */
    @Override
    public Byte getSubCode() {
        return subOperationCode;
    }

    /* (non-Javadoc)
     * @see css.core.service.session.Operation#getCommandsConfigurations()
     */
    @Override
    public List<CommandConfiguration> getCommandsConfigurations() {
        // Returns a fresh copy, so callers cannot change the list shared by the enum constant.
        return new ArrayList<CommandConfiguration>(commands);
    }

    /* (non-Javadoc)
     * @see css.core.service.session.Operation#getTransformationClass()
     */
	@Override
	public Class<? extends FspRealTimeDataObject> getTransformationClass() {
		// No constructor assigns clazz, so this always returns null for every constant.
		return clazz;
	}

}
