package css.device.cm.grv.alignment;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ChangeObserver;
import css.core.screens.component.FrameClosingListener;
import css.core.screens.component.ServicePanel;
import css.core.screens.component.StateChangeListener;
import css.core.screens.component.control.RegexFormattedTextField;
import css.core.service.Convert;
import css.core.service.session.CallbackAction;
import css.core.service.session.Command;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.device.common.crossplatform.component.alignment.WirelineServiceInternalPanel;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentCommandConfiguration;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentOperation;
import css.device.common.crossplatform.component.mode.fsp.DeviceMode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Represents the Tx Wireline Line 1 Level Section */
public class TxWirelineComponent<T> extends WirelineServiceInternalPanel<T> implements ChangeObserver<DeviceMode>
{
  private static final long serialVersionUID = 819857364981450785L;
  private static final CssLogger LOG = CssLogger.getCssLogger(TxWirelineComponent.class);
  
  private static final String TX_WIRELINE_BORDER = "Tx Wireline Level Line 1 (1 kHz)";
  private static final String CURRENT_LABEL = "Current";
  private static final String CURRENT_TOOLTIP = "Current Tx Wireline Line 1 Level";
  private static final String DEFAULT_STORED_AUDIO_LEVEL = "-10.0";
  private static final String STORED_LABEL = "Stored";
  private static final String DBM_LABEL = "dBm";
  private static final String STORED_TOOLTIP = "Stored Tx Wireline line 1 level";
  private static final String KEYUP_LABEL = "KEYUP";
  private static final String DEKEY_LABEL = "DEKEYUP";
  private static final String CONSOLE_AUDIO_IN_LEVEL_LABEL = "Console Audio In Level";
  private static final String CURRENT_LINE_TOOLTIP = "Current Tx Wireline Line 1 Level.";
  private static final String CURRENT_LINE_MESSAGE = "Set current Tx Wireline Line 1 Level. Range: -35 to 0 dBm.";
  private static final String KEYUP_MESSAGE = "Keyup the Station and route Line 1 audio to the transmitter.";
  private static final String DEKEY_MESSAGE = "Dekey the Station and route Line 1 audio to the transmitter.";
  private static final String KEYUP_TOOLTIP = "Route Tx wireline Line 1 to the transmitter.";

  private JButton keyupButton;
  private JButton dekeyButton;
  private GridBagConstraints keyUpDeKeyButtonGrid;

  private RegexFormattedTextField currentAudioLevelTextField;
  private JTextField storedAudioLevelTextField;

  /**
   * First pattern handed to the level field; it matches the whole range of partial input,
   * including the empty string, "0", "0." or "0,0", and a dash with up to three digits, an
   * optional dot or comma and one optional digit, such as "-" or "-123.4".
   */
  private static final String PERMITTED_INPUT_VALUES = "((0[\\.,]?0?)|(-\\d{0,3}[\\.,]?\\d?))?";
  /**
   * Building blocks of PERMITTED_VALUES: a plain zero ("0", "0." or "0.0") or a dash with a
   * magnitude of at most 35.0 and one decimal. Only a dot is accepted as the separator. For
   * example "-34.9" and "-35.0" match, while "-35.5" and "-36" do not.
   */
  private static final String ZERO = "(0{1}((\\.?)|(\\.{1}0?))?)";
  private static final String DECIMAL_AND_FRACTION = "([0456789]{1}((\\.?)|(\\.{1}\\d?))?)";
  /**
   * Covers magnitudes 1 to 29.9: a leading 1 or 2, an optional second digit and an optional
   * one-digit fraction.
   */
  private static final String ONE_TWO_AND_FRACTION = "([12]{1}((\\.{1}\\d?)|(\\d{1}((\\.{1}\\d?)|(\\.?))?))?)";
  /**
   * Covers magnitudes starting with 3: 30 to 34.9 with any tenth, 35 only with no fraction or
   * ".0", and "3." followed by an optional digit.
   */
  private static final String THREE_AND_FRACTION = "(3{1}(([01234]{1}((\\.{1}\\d?)|(\\.?))?)|(5{1}((\\.{1}0?)|(\\.?))?)|(\\.{1}\\d?))?)";
  private static final String VALUE = "(" + DECIMAL_AND_FRACTION + "|" + ONE_TWO_AND_FRACTION + "|" + THREE_AND_FRACTION + ")?";
  private static final String NEGATIVE_VALUE = "(-" + "{1}" + VALUE + ")";
  private static final String PERMITTED_VALUES = "(" + ZERO + "|" + NEGATIVE_VALUE + ")?";
  
  private static final String UNABLE_TO_SET_KEYUP_ERROR = "Unable to set keyup";
  private static final String UNABLE_TO_SET_DEKEY_ERROR = "Unable to set dekey";
  private static final String UNABLE_TO_SET_WIRELINE_TX_ERROR = "Unable to set wireline TX level";

  /**
   * Together with opcode -1, marks a real-time data object that decode treats as a keyup/dekey
   * failure report.
   */
  private static final byte KEYUP_DEKEY_SUBOPCODE_ERROR = 0x19;
  private static final int TX_LINE_1_LEVEL_FIRST_INDEX = 12;
  private static final int TX_LINE_1_LEVEL_SECOND_INDEX = 13;

  /**
   * Shift and mask used to rebuild an unsigned 16-bit value from two signed bytes.
   */
  protected static final int MOVE_COUNTS = 8;
  protected static final int BASE_BIT_MASK = 0xFF;

  /** Element Constructor */
  public TxWirelineComponent()
  {
    this.setLayout( new GridBagLayout() );

    this.setBorder( BorderFactory.createTitledBorder( TX_WIRELINE_BORDER ) );

    GridBagConstraints constraints = new GridBagConstraints();

    constraints.fill = GridBagConstraints.HORIZONTAL;

    constraints.gridx = 2;
    constraints.gridy = 0;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.insets = new Insets( 6, 5, 2, 5 );
    this.add( new ServicePanel.ComponentWrapper( this, new JLabel( CURRENT_LABEL ) ).setToolTipCode(
        CURRENT_TOOLTIP ).build(), constraints );

    constraints.gridx = 4;
    this.add( new ServicePanel.ComponentWrapper( this, new JLabel( STORED_LABEL ) ).setToolTipCode(
        STORED_TOOLTIP ).build(), constraints );

    constraints.insets = new Insets( 6, 10, 2, 5 );
    constraints.gridy = 1;
    constraints.gridx = 0;
    keyupButton = new JButton( KEYUP_LABEL );
    keyupButton.setToolTipText( KEYUP_TOOLTIP );
    this.add( keyupButton, constraints );

    // The clone freezes this cell (column 0, row 1, these insets) before constraints is changed
    // for later widgets. switchKeyupDekeyButton can then put either button back in exactly this
    // spot.
    keyUpDeKeyButtonGrid = ( GridBagConstraints ) constraints.clone(); // keep this grid for keyup/dekey

    // Dekey button
    dekeyButton = new JButton( DEKEY_LABEL );
    // The dekey button is created but not added, so the keyup button is the one shown at first.
    // shouldTurnOffStatusTone later treats the presence of this button among the children as
    // "station keyed".
    dekeyButton.setToolTipText( KEYUP_TOOLTIP ); // The KEYUP and DEKEY use same tooltip

    constraints.insets = new Insets( 6, 5, 2, 5 );
    constraints.gridx = 1;
    this.add( new JLabel( CONSOLE_AUDIO_IN_LEVEL_LABEL ), constraints );

    constraints.gridx = 2;
    currentAudioLevelTextField = new RegexFormattedTextField( this.PERMITTED_INPUT_VALUES, PERMITTED_VALUES )
    {
      private static final long serialVersionUID = 1323233367742125032L;

      private final Pattern DOT = Pattern.compile( "[\\.,]" );

      private final Pattern DECIMAL = Pattern.compile( "\\d" );

      private final Pattern DASH_AND_ZERO = Pattern.compile( "-?0+[\\.,]{1}0" );

      // Normalizes a typed value. Null, empty or digit-free text (such as "-") returns
      // defaultValue. A trailing separator gets a "0" and text without a separator gets ".0". Zero
      // forms then lose their dash. Examples: "-12" becomes "-12.0", "-5." becomes "-5.0", and
      // "-0," becomes "-0,0", then "0,0".
      public String checkValueConsistency( String value, final String defaultValue )
      {
        if ( value == null || value.equals( "" ) )
        {
          return defaultValue;
        }
        if ( !DECIMAL.matcher( value ).find() )
        {
          return defaultValue;
        }
        Matcher countMatcher = DOT.matcher( value );
        if ( countMatcher.find() )
        {
          int matchPos = countMatcher.end();
          if ( matchPos == value.length() )
          {
            value += "0";
          }
          value = removeDashForZero( value );
        }
        else
        {
          value = removeDashForZero( value + ".0" );
        }
        return value;
      }

      // Reduces a negative or zero-padded zero with one fractional zero, such as "-0.0" or
      // "-00,0", to its last three characters ("0.0" or "0,0"). Any other value is returned
      // unchanged.
      private String removeDashForZero( final String valueOrigin )
      {
        if ( DASH_AND_ZERO.matcher( valueOrigin ).matches() )
        {
          return valueOrigin.substring( valueOrigin.length() - 3 );
        }
        return valueOrigin;
      }

      // Turns commas into dots, the only separator PERMITTED_VALUES accepts.
      protected String formatTakenOverString( final String value )
      {
        return value.replace( ',', '.' );
      }
    };
    this.add( currentAudioLevelTextField, constraints );
    currentAudioLevelTextField.setToolTipText( CURRENT_LINE_TOOLTIP );

    constraints.insets = new Insets( 6, 0, 2, 5 );
    constraints.gridx = 3;
    this.add( new JLabel( DBM_LABEL ), constraints );

    constraints.gridx = 4;
    constraints.insets = new Insets( 6, 5, 2, 5 );
    storedAudioLevelTextField = new JTextField( DEFAULT_STORED_AUDIO_LEVEL );
    storedAudioLevelTextField.setEditable( false );
    storedAudioLevelTextField.setEnabled( false );
    this.add( storedAudioLevelTextField, constraints );

    constraints.gridx = 5;
    constraints.insets = new Insets( 6, 0, 2, 5 );
    this.add( new JLabel( DBM_LABEL ), constraints );

    constraints.insets = new Insets( 5, 10, 6, 5 );
    constraints.anchor = GridBagConstraints.SOUTH;
    constraints.gridy = 3;
    constraints.gridx = 0;
    this.add( Box.createRigidArea( new Dimension( 90, 1 ) ), constraints );
    constraints.insets = new Insets( 5, 5, 6, 5 );
    constraints.gridx = 1;
    this.add( Box.createRigidArea( new Dimension( 140, 1 ) ), constraints );
    constraints.gridx = 2;
    this.add( Box.createRigidArea( new Dimension( 60, 1 ) ), constraints );
    constraints.gridx = 3;
    this.add( Box.createRigidArea( new Dimension( 20, 1 ) ), constraints );
    constraints.gridx = 4;
    this.add( Box.createRigidArea( new Dimension( 60, 1 ) ), constraints );
    constraints.gridx = 5;
    this.add( Box.createRigidArea( new Dimension( 20, 1 ) ), constraints );
    constraints.gridx = 6;
    this.add( Box.createRigidArea( new Dimension( 130, 1 ) ), constraints );

    this.addControllers();
  }

  /** Add controllers to buttons */
  private void addControllers()
  {
    // On result code 0 the dekey button replaces the keyup button. On failure the keyup button
    // stays and an error popup is shown.
    keyupButton.addActionListener( event -> getSession().send( new KeyupDekeyTask()
    {
      @Override
      public int getProtocolKey()
      {
        return AlignmentOperation.KEYUP_SET.getKey();
      }

      @Override
      public CallbackAction getCallbackAction()
      {
        return ( code, results ) ->
        {
          if ( code != 0 )
          {
            LOG.warn( "Cannot set Keyup" );
            new ErrorPopup().display( UNABLE_TO_SET_KEYUP_ERROR );
          }
          else
          {
            switchKeyupDekeyButton( dekeyButton );
          }
        };
      }
    } ) );

    // false means a failed dekey leaves the dekey button shown, because the station is still
    // considered keyed.
    dekeyButton.addActionListener( event -> sendDeKeyTone( false ) );

    // Enter and focus loss both send the current text, even if it has not changed since the last
    // send.
    currentAudioLevelTextField.addKeyListener( new KeyAdapter()
    {
      @Override
      public void keyPressed( final KeyEvent keyEvent )
      {
        if ( keyEvent.getKeyCode() == KeyEvent.VK_ENTER )
        {
          sendAudioLevel();
        }
      }
    } );
    currentAudioLevelTextField.addFocusListener( new FocusAdapter()
    {
      @Override
      public void focusLost( final FocusEvent focusEvent )
      {
        sendAudioLevel();
      }
    } );
  }

  /** Sends the Dekey tone */
  private void sendDeKeyTone( final boolean leavePanel )
  {
    // The leave flag is copied into the task so the callback can read it later. When leaving the
    // panel, the layout is reset to the keyup button even if the dekey fails.
    getSession().send( new KeyupDekeyTask()
    {
      private boolean leave = leavePanel;

      @Override
      public int getProtocolKey()
      {
        return AlignmentOperation.DEKEY_SET.getKey();
      }

      @Override
      public CallbackAction getCallbackAction()
      {
        return ( code, results ) ->
        {
          if ( code != 0 )
          {
              LOG.warn( "Cannot set dekey" );

              new ErrorPopup().display( UNABLE_TO_SET_DEKEY_ERROR );

              if (leave) {
                  switchKeyupDekeyButton(keyupButton);
              }
          }
          else
          {
              switchKeyupDekeyButton(keyupButton);
          }
        };
      }
    } );
  }

  /** Sets the TX Wireline level */
  private void sendAudioLevel()
  {
    getSession().send( Task.of(
        ( code, results ) ->
        {
          if ( code != 0 )
          {
            currentAudioLevelTextField.revertText();
            LOG.warn( "Cannot set TX Wireline Tone level" );
            new ErrorPopup().display( UNABLE_TO_SET_WIRELINE_TX_ERROR );
          }
          else
          {
            currentAudioLevelTextField.setText( currentAudioLevelTextField.getText() );
          }
        }, AlignmentOperation.WIRELINE_ALIGNMENT_LINE_1_SET.getKey(),
        AlignmentCommandConfiguration.WIRELINE_ALIGNMENT_LINE_1_LEVEL
        .generate( convertWirelineStatusToneLevel( currentAudioLevelTextField.getText() ) ) ) );
  }

  /** Displays the appropriate keyup/dekey button */
  private void switchKeyupDekeyButton( final JButton button )
  {
    // Both buttons are removed first so exactly one of them is a child afterwards. Removing a
    // component that is not a child does nothing. revalidate and repaint are needed because the
    // layout changes after the panel is shown.
    remove( keyupButton );
    remove( dekeyButton );

    add( button, keyUpDeKeyButtonGrid );
    revalidate();
    repaint();
  }

  /**
   * Disables the keyup and dekey buttons until updateValue reports a serviceable device mode. The
   * level field is not affected.
   */
  public void init()
  {
    this.setActionComponentsEnabled( false );
  }

  @Override
  public void initialize()
  {
  }

  @Override
  public void updateValue( final DeviceMode deviceMode )
  {
    // A null mode fails here with a NullPointerException instead of leaving the buttons in an
    // unknown state.
    Objects.requireNonNull( deviceMode );

    this.setActionComponentsEnabled( deviceMode.isServiceable() );
  }

  @Override
  public StateChangeListener getStateChangeListener()
  {
    // When the panel is deselected while the dekey button is shown, the station is dekeyed with
    // leave set to true.
    return state ->
    {
      if ( state == StateChangeListener.State.UNSELECTED && shouldTurnOffStatusTone() )
      {
        sendDeKeyTone( true );
      }
    };
  }

  public void decode( final FspRealTimeDataObject dataObject )
  {
    // Only the failure report is handled. Its data is converted to an int and mapped to a failure
    // type, and unknown codes fall back to NA.
    if ( dataObject.getOpCode() == -1 && dataObject.getSubOpCode() == KEYUP_DEKEY_SUBOPCODE_ERROR )
    {
      KeyupDekeyFailureType.findByCode( Convert.toInteger( dataObject.getData() ) ).modify( this );
    }
  }

  /** Error conditions from Keyup/Dekey responses */
  private enum KeyupDekeyFailureType
  {
    /**
     * Fallback for any code not listed. It only logs and shows a popup and does not touch the
     * buttons.
     */
    NA( -1 )
    {
      private final String NA_KEYUP_DEKEY_STATION_ERROR = "Error during Keyup/Dekey!";

      @Override
      public void modify( final TxWirelineComponent<?> component )
      {
        LOG.error( "Error during Keyup/Dekey" );
        new ErrorPopup().display( this.NA_KEYUP_DEKEY_STATION_ERROR );
      }
    },
    /** Keyup Failed */
    START_FAILURE( 0x81 )
    {
      private final String UNABLE_TO_KEYUP_STATION_ERROR = "Unable to Keyup the Station.";

      @Override
      public void modify( TxWirelineComponent<?> component )
      {
        LOG.warn( "Cannot set KEYUP" );

        // Keyup failed, so the keyup button is shown again.
        component.switchKeyupDekeyButton( component.keyupButton );

        new ErrorPopup().display( this.UNABLE_TO_KEYUP_STATION_ERROR );
      }
    },
    /** Dekey Failed */
    STOP_FAILURE( 0x82 )
    {
      private final String UNABLE_TO_DEKEY_STATION_ERROR = "Unable to Dekey the Station.";

      @Override
      public void modify( final TxWirelineComponent<?> component )
      {
        LOG.warn( "Cannot set DEKEY" );

        // Dekey failed, so the dekey button is shown again while the station is still keyed.
        component.switchKeyupDekeyButton( component.dekeyButton );
        new ErrorPopup().display( this.UNABLE_TO_DEKEY_STATION_ERROR );
      }
    };

    private int code;

    KeyupDekeyFailureType( final int code )
    {
      this.code = code;
    }

    public abstract void modify( final TxWirelineComponent<?> component );

    /**
     * Filled in the static block below, which runs after all constants are built. Enum
     * constructors cannot read static fields, so the map cannot be filled there.
     */
    private static final Map<Integer, KeyupDekeyFailureType> CODE_TO_FAILURE_TYPE = new HashMap<>();

    static
    {
      for ( KeyupDekeyFailureType type : KeyupDekeyFailureType.values() )
      {
        CODE_TO_FAILURE_TYPE.put( type.code, type );
      }
    }

    /**
     * Never returns null. For example 0x81 gives START_FAILURE and 5 gives NA.
     */
    public static KeyupDekeyFailureType findByCode( final int code )
    {
      KeyupDekeyFailureType type = CODE_TO_FAILURE_TYPE.get( code );
      if ( type == null )
      {
        type = NA;
      }
      return type;
    }
  }

  /**
   * A new set is built on each call, pairing each control with its status bar message.
   */
  public Set<ServicePanel.StatusBarComponent> getStatusBarComponents()
  {
    Set<ServicePanel.StatusBarComponent> components = new HashSet<>();
    components
    .add( new ServicePanel.StatusBarComponent( this, currentAudioLevelTextField, CURRENT_LINE_MESSAGE ) );
    components.add( new ServicePanel.StatusBarComponent( this, keyupButton, KEYUP_MESSAGE ) );
    components.add( new ServicePanel.StatusBarComponent( this, dekeyButton, DEKEY_MESSAGE ) );
    return components;
  }

  public FrameClosingListener getFrameClosingListener()
  {
    // Same rule as the state listener: closing the frame while keyed sends a dekey with leave set
    // to true.
    return () ->
    {
      if ( shouldTurnOffStatusTone() )
      {
        sendDeKeyTone( true );
      }
    };
  }

  @Override
  public void convertWirelineLevels( final Byte[] data )
  {
    // The bytes are masked so a negative byte counts as 0 to 255. For example data[12]=0x00 and
    // data[13]=0x7D give 125.
    int value = ( ( BASE_BIT_MASK & data[TX_LINE_1_LEVEL_FIRST_INDEX] ) << MOVE_COUNTS )
        + ( BASE_BIT_MASK & data[TX_LINE_1_LEVEL_SECOND_INDEX] );
    // Tenths are turned back into a negative dB string: 125 becomes "-12.5" and 0 becomes "0.0".
    // Both fields get the same value.
    String level = new BigDecimal( value ).movePointLeft( 1 ).negate().toString();
    currentAudioLevelTextField.setText( level );
    storedAudioLevelTextField.setText( level );
  }

  private Short convertWirelineStatusToneLevel( final String text )
  {
    if ( text == null || text.equals( "" ) )
    {
      return null;
    }
    // The reverse of convertWirelineLevels: "-12.5" becomes 125 and "-35.0" becomes 350. Empty or
    // null text gives null.
    return new BigDecimal( text ).movePointRight( 1 ).negate().shortValue();
  }

  @Override
  public void setValuePassedFromExternalPanel( final T object )
  {
    /* Do Nothing */
  }

  @Override
  public void persistCurrentValues()
  {
    // Copies the current level into the read-only stored field.
    storedAudioLevelTextField.setText( currentAudioLevelTextField.getText() );
  }

  /**
   * Only the buttons are toggled; the level field stays editable.
   */
  private void setActionComponentsEnabled( final boolean enable )
  {
    keyupButton.setEnabled( enable );
    dekeyButton.setEnabled( enable );
  }

  /** @return True if the status tone needs to be de-keyed prior to navigating away */
  private boolean shouldTurnOffStatusTone()
  {
    // switchKeyupDekeyButton keeps exactly one button as a child, so finding the dekey button
    // means the station was last keyed successfully.
    for ( Component component : this.getComponents() )
    {
      if ( component.equals( dekeyButton ) )
      {
        return true;
      }
    }
    return false;
  }

  /** Tasks related to Keyup/Dekey operations */
  private abstract class KeyupDekeyTask implements Task
  {
    /**
     * Built on first use and reused for this task instance. Keyup and dekey send the same command
     * list and differ only in getProtocolKey.
     */
    private List<Command<?>> list;

    @Override
    public List<Command<?>> getCommands()
    {
      if ( list == null )
      {
        list = new ArrayList<>();
        list.add( AlignmentCommandConfiguration.KEYUP_DEKEY.generate( 5 ) );
      }
      return list;
    }
  }
}
