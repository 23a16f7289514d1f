package css.core.protocol.ftp;

/**
 * The file transfer requests the core protocol multiplexer serves, with their request codes.
 */
public enum FtpOperation
{
	/** Opens the session with the device (anonymous, binary, passive). */
	OPEN(1),
	/** Closes the session. */
	CLOSE(2),
	/** Copies a device file ("source") to a local file ("destination"). */
	GET(3),
	/** Copies a local file ("source") to the device ("destination"). */
	PUT(5);

	/**
	 * The kinds of file transfer session.
	 */
	public enum FtpType
	{
		/** Clear FTP. */
		FTP,
		/** Secure FTP. */
		SFTP
	}

	private final int m_code;

	private FtpOperation(int code)
	{
		m_code = code;
	}

	/**
	 * @return the request code of the operation
	 */
	public int getCode()
	{
		return m_code;
	}

	/**
	 * @return the operation of the request code, or null
	 */
	public static FtpOperation findByCode(int code)
	{
		// Unknown codes give null, which callers must check.
		for (FtpOperation operation : values())
		{
			if (operation.m_code == code)
			{
				return operation;
			}
		}
		return null;
	}
}
