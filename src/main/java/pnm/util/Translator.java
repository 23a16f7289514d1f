package pnm.util;

import css.help.ext.util.DeviceType;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pnm.navigation.ConfigView;

public class Translator
{
    // Class variables
    public static Translator classDefaultTranslator = null;
	private static Vector<Translator> c_translators = null; // this is vector of Translator's indexed by category

	static
	{
	  c_translators = new Vector<Translator>();	
	}
    private ResourceBundle _resBundle = null;

	private static final String EXTENSION_CONF = "Conf";
	private static final String EXTENSION_SERVICE = "Service";

	    

    public Translator(String p_bundlename)
    {
       try
       {
           _resBundle = ResourceBundle.getBundle(p_bundlename);
       }
       catch (MissingResourceException ex)
       {
            _resBundle = null;
            Audit.error("Translator","Unable to load resource bundle - " + p_bundlename);
       }
    }

    public static void createDefaultTranslator(String p_bundlename)
    {    
        classDefaultTranslator = new Translator(p_bundlename);      
    }

    public static Translator getDefaultTranslator()
    {
        return classDefaultTranslator;
    }

    public static String defaultTranslate(String p_message)
    {
    	String retString = p_message;
		
		if (classDefaultTranslator != null)
		{
			retString = classDefaultTranslator.translate(p_message);
		}
		else
		{
			Audit.error("Translator","default translator not setup");
		}
		
		return retString;
	}

	public static void createTranslator(int p_translatorNum, String p_bundlename)
	{
		// The vector grows to fit the index, and any gaps stay null; defaultTranslate(int, ...)
		// treats a null entry as "no translator".
		if(c_translators.size() < (p_translatorNum + 1))
		{
			c_translators.setSize(p_translatorNum + 1);
		}
		
		c_translators.setElementAt(new Translator(p_bundlename), p_translatorNum);
	}

	public static Translator getTranslator(int p_translatorNum)
	{
		// Unlike defaultTranslate(int, ...), this does not check bounds and throws for an index at
		// or past the size.
		return c_translators.elementAt(p_translatorNum);
	}

	public static String defaultTranslate(int p_translatorNum, String p_message)
	{
    	String retString = p_message;
		Translator translator = null;
				
		if(p_translatorNum < c_translators.size())
		{
			translator = c_translators.elementAt(p_translatorNum);
		}
		
		if (translator != null)
		{
			retString = translator.translate(p_message);
		}
		else
		{
			Audit.error("Translator","No translator for category: " + Integer.toString(p_translatorNum));
		}
		
		return retString;
	}


    public String translate( String p_message )
    {
        String retString     = p_message;
      
        // Null or empty keys and a bundle that failed to load all return the input unchanged, so
        // callers always get displayable text.
        if (p_message != null && !p_message.equals("") && _resBundle != null)
        {
            try
            {
                retString = _resBundle.getString(  p_message );
            }
            catch (MissingResourceException ex)
            {
                Audit.audit( 103, "Translator", "could not find string for key " + p_message );
                retString = p_message;
            }
        }
        
        return retString;
    }
    

    /**
     * Translators context help description
     * 
     * @param p_desc  description to be translated
     * 
     * @return translated context help description
     */
    public static String translateContextHelpText(String p_desc) {
      return translateContextHelpText(p_desc, EXTENSION_CONF);
    }

    /**
     * Translates context help description for service UI
     * 
     * @param p_desc  description to be translated
     * 
     * @return translated context help description
     */
    public static String translateContextHelpTextService(String p_desc) {
      return translateContextHelpText(p_desc, EXTENSION_SERVICE);
    }
    
    /**
     * Translates context help description for specified config view
     * or it's device group.
     * 
     * @param p_desc  description to be translated
     * @param p_ext   config view group extension (Conf, Service)
     * 
     * @return translated context help description, or null if none was found
     */
    private static String translateContextHelpText(String p_desc, String p_ext) {
      // The description is first translated with translator 3, then the view-specific key is
      // looked up in translator 12.
      String translatedText = Translator.defaultTranslate( 3, p_desc );
      ConfigView configView = ConfigView.getByKeys(System.getProperty("pnm.viewname"));

      if (null != configView) {

        String name = configView.get_presentation_name();
        String key = buildKey(translatedText, name, p_ext);
        String translation = Translator.defaultTranslate( 12, key );
        // A missing key comes back unchanged, so equality with the key means "no translation".
        if (!translation.equals(key))
          return translation;
        
        // Check if translation exists for device group:
        DeviceType deviceType = DeviceType.fromString(name);
        if (deviceType != null) {
          String group = deviceType.getGroup().toString();
          key = buildKey(translatedText, group, p_ext);
          translation = Translator.defaultTranslate( 12, key );
          if (!translation.equals(key))
            return translation;
        }
      }
      return null;
    }
    
    /**
     * Builds key for translation
     * 
     * @param p_desc    description
     * @param p_device  device name
     * @param p_ext     context
     * 
     * @return key
     */
    private static String buildKey(String p_desc, String p_device, String p_ext) {
      StringBuffer buf = new StringBuffer();
      buf.append(p_device).append('_').append(p_ext);
      buf.append('_');
      
      // Remove [R] and [*] markers, spaces, non-breaking spaces and registered signs
      String desc = Pattern.compile("\\[R\\]+|\\[\\*\\]+| +|\\u00A0+|\\u00AE+").matcher(p_desc).replaceAll("");

      // Convert all upper case letters to lower case
      Matcher m = Pattern.compile("[A-Z]+").matcher(desc);
      // Only the A-Z runs of the description are lowercased; device and extension keep their case.
      while(m.find())
        m.appendReplacement(buf, desc.substring(m.start(), m.end()).toLowerCase());
      m.appendTail(buf);
      return buf.toString();
    }
}
