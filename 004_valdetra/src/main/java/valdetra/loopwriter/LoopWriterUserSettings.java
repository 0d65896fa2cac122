/*
 * Presents a settings dialog prefilled from application properties with name, email and language
 * fields; processProperties writes the edited values back under the same keys. The language is
 * stored as a number and used directly as a position in the pulldown list. The list order must
 * therefore match the language numbers used elsewhere, such as the prefix arrays indexed when
 * drawing cards.
 */
package valdetra.loopwriter;

import com.calvetor.applicationutilities.AppPropertiesDialog;

import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class LoopWriterUserSettings extends AppPropertiesDialog
{
  private JTextField firstnameField;
  private JTextField lastnameField;
  private JTextField emailField;

  private JComboBox languagePulldown;

  public LoopWriterUserSettings (JFrame frame, Properties properties, String appName)
  {
    super (frame, properties, appName);

    String firstname = properties.getProperty ("valdetra.firstName", "");
    firstnameField = new JTextField (firstname, 30);
    addComponent ("First Name:", firstnameField, true);

    String lastname = properties.getProperty ("valdetra.lastName", "");
    lastnameField = new JTextField (lastname, 30);
    addComponent ("Last Name:", lastnameField, true);

    String email = properties.getProperty ("valdetra.emailAddress", "");
    emailField = new JTextField (email, 30);
    addComponent ("Email Address:", emailField, true);

    String[] languageList = { "English", "Spanish", "French", "German" };
    String lang = properties.getProperty ("valdetra.language", Integer.toString (LoopWriter.ENGLISH));
    int language = Integer.parseInt (lang);
    languagePulldown = new JComboBox (languageList);
    // A stored number beyond the list's last position makes setSelectedIndex throw.
    languagePulldown.setSelectedIndex (language);
    addComponent ("Language:", languagePulldown, false);

    // The dialog is shown only after every field has been added.
    showDialog();
  }

  public void processProperties()
  {
    String firstname = firstnameField.getText();
    String lastname = lastnameField.getText();
    String email = emailField.getText();

    // The selected position is saved as the language number, the reverse of the mapping in the
    // constructor.
    int language = languagePulldown.getSelectedIndex();
    String lang = Integer.toString (language);

    properties.setProperty ("valdetra.firstName", firstname);
    properties.setProperty ("valdetra.lastName", lastname);
    properties.setProperty ("valdetra.emailAddress", email);

    properties.setProperty ("valdetra.language", lang);
  }
}
