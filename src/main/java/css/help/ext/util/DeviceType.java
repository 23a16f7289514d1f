package css.help.ext.util;

/**
 * Device kinds by the names the devices report, with the help group each belongs to; context help
 * falls back from a device's own key to its group's key.
 */
public enum DeviceType
{
  CM_TRUNKING(Group.COMPARATOR),
  CM_CONVENTIONAL(Group.COMPARATOR),
  GRV8000(Group.COMPARATOR),
  /**
   * Only the group decides the help fallback key, so a new device joins a group here.
   */
  VPM(Group.VPM);

  /** Help groups of devices. */
  public static enum Group
  {
    COMPARATOR,
    VPM
  }

  private final Group m_group;

  DeviceType(Group p_group)
  {
    m_group = p_group;
  }

  public Group getGroup()
  {
    return m_group;
  }

  /**
   * @return the device type of that device name (case ignored), or null for an unknown name
   */
  public static DeviceType fromString(String p_deviceName)
  {
    for (DeviceType type : values())
    {
      // The constant names must equal the names the devices report, so renaming a constant changes
      // the mapping. A null name matches no constant.
      if (type.name().equalsIgnoreCase(p_deviceName))
      {
        return type;
      }
    }
    return null;
  }
}
