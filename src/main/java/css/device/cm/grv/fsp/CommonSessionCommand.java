/*
 * Describes the one command configuration used here: the comparator-mode value, with its command
 * name, an Integer array as value class and a byte length of 1.
 */
package css.device.cm.grv.fsp;

import css.core.service.session.CommandConfiguration;

public enum CommonSessionCommand implements CommandConfiguration {

    COMPARATOR_MODE("convCMGen2GRVMode", Integer[].class, 1);

	private String name;
	private Class<?> clazz;
	private int length;
	
	private CommonSessionCommand(String name, Class<?> clazz, int length) {
		this.name = name;
		this.clazz = clazz;
		this.length = length;
	}

	@Override
	public String getName() {
		return name;
	}
	
	public Class<?> getValueClass() {
		return clazz;
	}
	
	public int getByteLength() {
		return length;
	}
	
	@Override
	public String toString() {
		// For the only constant this prints "COMPARATOR_MODE [convCMGen2GRVMode, class
		// [Ljava.lang.Integer;, 1]".
		return name() + " [" + name + ", " + clazz.toString() + ", " + length + "]";
	}
}
