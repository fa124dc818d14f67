/*
 * Base activity that other screens extend for shared menu navigation, an email-settings dialog,
 * date and time picker dialogs, input validation and contact lookups. Menu actions either restart
 * the main or SMS screen or open the email dialog, which rewrites the stored email settings
 * through the Room DAO and rolls the new row back if the email session cannot be reset. The picker
 * dialogs write formatted strings into the TextView a caller passes in, using the shared
 * formatters from Constants. Contact helpers read the platform contacts provider into
 * ArrayAdapters, and showContacts also fills contactMap, so that map has entries only after a
 * successful showContacts call.
 */
package norretix.com.messagescheduler.messagescheduler.activities

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.provider.ContactsContract
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.CalendarView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap

import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.Constants.dateFormat
import norretix.com.messagescheduler.messagescheduler.Constants.dateTimeFormat
import norretix.com.messagescheduler.messagescheduler.Constants.timeFormat
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.EmailProps
import norretix.com.messagescheduler.messagescheduler.db.EmailSession
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import norretix.com.messagescheduler.messagescheduler.manager.PreferencesManager

open class CommonActivity : AppCompatActivity() {
    /**
     * Maps each label shown in the contact adapter ("name", two spaces, number without dashes) to
     * the phone number as stored. Only getContactList writes it and nothing clears it, so repeated
     * calls add entries and a repeated label overwrites the earlier number.
     */
    val contactMap: HashMap<String, String> = HashMap()
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Every time the options menu is built, all of this app's posted notifications are
        // cancelled.
        clearNotifications()
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    /**
     * Handled items return true to consume the event. Navigation items finish this activity before
     * starting the next one, so Back does not return here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_home -> {
                redirectToMainActivity(this)
                return true
            }
            R.id.action_sms_manage_handler -> {
                val intent = Intent(this, SmsActivity::class.java)
                // Calling finish before startActivity removes this screen from the back stack.
                finish();
                overridePendingTransition(R.anim.hold, R.anim.fade_out);
                startActivity(intent);
                return true
            }
            R.id.action_email_schedule_props -> {
                updatEmailProps(this);
                return true
            }
            R.id.action_default_sms_handler -> {
                // Clears the stored default-handler preference, then sends the user back to the
                // main screen.
                var pm = PreferencesManager(this);
                pm.resetDefaultHandler();
                redirectToMainActivity(this)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    public fun redirectToMainActivity(context: Context) {
        // This assigns the activity's own intent property instead of a local variable, so
        // getIntent() on this activity returns the new main-screen intent afterwards.
        intent = Intent(this, MainActivity::class.java)
        // The dashboard flag is passed as the string "true", not as a boolean extra.
        intent.putExtra(Constants.INTENT_SHOW_DASHBOARD, "true");
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
        startActivity(intent)
        // The second transition call applies the fade-in to the activity that has just been
        // started.
        overridePendingTransition(R.anim.hold, R.anim.fade_in);
    }

    /**
     * The dialog opens with the gmail radio button checked, and emailType starts as "gmail" to
     * match. emailType changes only through button clicks, so the provider saved is the one last
     * clicked, whatever provider was stored before.
     */
    public fun updatEmailProps(context: Context) {
        var emailType = "gmail";

        val addEmailProps = View.inflate(context, R.layout.edit_email_props_dialog, null);
        val editText_username = addEmailProps.findViewById<EditText>(R.id.email_et_username);
        val editText_email = addEmailProps.findViewById<EditText>(R.id.email_et_email);
        val editText_pwd = addEmailProps.findViewById<EditText>(R.id.email_et_pwd);
        val editText_pwd_re = addEmailProps.findViewById<EditText>(R.id.email_et_pwd_re);
        val type_email_rg = addEmailProps.findViewById<RadioGroup>(R.id.type_email_rg);
        val type_rg_email_gmail = addEmailProps.findViewById<RadioButton>(R.id.type_rg_email_gmail);
        val type_rg_email_hotmail =
                addEmailProps.findViewById<RadioButton>(R.id.type_rg_email_hotmail);
        val type_rg_email_yahoo = addEmailProps.findViewById<RadioButton>(R.id.type_rg_email_yahoo);
        val db: AppDatabase = AppDatabase.getDatabase(context)
        // The result can be null when no settings exist, and then the ?. calls pass null to
        // setText. The password fields are never prefilled, so they must be typed again on every
        // update.
        var emailProps = db.emailDao().selectEmailProps();
        editText_username.setText(emailProps?.userName);
        editText_email.setText(emailProps?.email);
        type_email_rg?.check(R.id.type_rg_email_gmail);
        type_rg_email_gmail.setOnClickListener {
            emailType = "gmail";
        };
        type_rg_email_hotmail.setOnClickListener {
            emailType = "hotmail";
        };
        type_rg_email_yahoo.setOnClickListener {
            emailType = "yahoo";
        };
        val imm: InputMethodManager = context.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        imm.restartInput(addEmailProps);
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Update Email Information");
        builder.setNeutralButton("Cancel") { dialog, _ -> dialog.dismiss() };
        // This empty handler only makes the button appear. The real listener is attached after
        // show() through getButton, which replaces the default behaviour of dismissing the dialog,
        // so a password mismatch leaves the dialog open.
        builder.setPositiveButton("Add") { dialog, _ -> };
        builder.setView(addEmailProps);
        val dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val password = editText_pwd.text.toString();
            val confirmPassword = editText_pwd_re.text.toString();
            val passwordMatches = (password == confirmPassword);
            if (!passwordMatches) {
                Toast.makeText(this, "Password do not match", Toast.LENGTH_SHORT).show();

            } else {
                val username = editText_username.text.toString();
                val email = editText_email.text.toString();
                val userName = if (username.isNullOrEmpty()) email else username;
                // All existing settings are removed before the insert, so only the newly inserted
                // row remains.
                db.emailDao().deleteAllEmailSettings();
                val emailProps = getEmailPropsByProvider(emailType, email, userName,
                        editText_pwd.text.toString())
                var emailPropsId = db.emailDao().insertEmailProps(emailProps)
                var emailSession = EmailSession.resetEmailSession(context);
                if (emailSession == null) {
                    // The insert result is copied into epId so the delete can match the row just
                    // written. A failed session reset therefore leaves no email settings stored,
                    // because the old rows were already deleted.
                    emailProps.epId = emailPropsId;
                    db.emailDao().deleteEmailProps(emailProps);
                }
                dialog.dismiss();
            }
        }
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * The gmail host on port 465 is the default. The keys "yahoo" and "hotmail" replace it, and
     * any other key, including "gmail", keeps the default. The comparison is case-sensitive. For
     * example, "hotmail" gives smtp.live.com on port 587, while "Yahoo" falls back to the gmail
     * host. The first two constructor arguments are always "true".
     */
    fun getEmailPropsByProvider(emailType: String,
                                email: String,
                                userName: String,
                                pwd: String): EmailProps {
        var emailProps = EmailProps("true",
                "true",
                "smtp.gmail.com",
                "465",
                userName,
                email,
                pwd);
        emailProps = if (emailType.equals("yahoo")) EmailProps("true",
                "true",
                "smtp.mail.yahoo.com",
                "465",
                userName,
                email,
                pwd) else emailProps;
        emailProps = if (emailType.equals("hotmail")) EmailProps("true",
                "true",
                "smtp.live.com",
                "587",
                userName,
                email,
                pwd) else emailProps;
        return emailProps;
    }

    /**
     * Builds a new calendar from the year, month and day of date and the hour, minute and second
     * of time. The milliseconds of both inputs are dropped. The result uses the default time zone.
     */
    public fun mergeDateTime(date: Date, time: Date): Date {
        val dcal: Calendar = GregorianCalendar();
        val tcal: Calendar = GregorianCalendar();
        dcal.setTime(date);
        tcal.setTime(time);

        //extract year, month and day from date
        val year = dcal[Calendar.YEAR];
        val month = dcal[Calendar.MONTH];
        val day = dcal[Calendar.DAY_OF_MONTH];

        //extract hour, minute and second from time
        val hour = tcal[Calendar.HOUR_OF_DAY];
        val minute = tcal[Calendar.MINUTE];
        val second = tcal[Calendar.SECOND];

        //put them back together
        val calendar: Calendar = GregorianCalendar(year, month, day, hour, minute, second);

        //return merged date and time
        dateTimeFormat.setCalendar(dcal);
        return calendar.getTime();
    }

    /**
     * A null target gives false. matches() requires the whole sequence to fit the platform email
     * pattern, so surrounding spaces make an address fail.
     */
    fun isValidEmail(target: CharSequence?): Boolean {
        if (target == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Confirm writes the currently chosen date into dt, formatted with the shared dateFormat.
     * Cancel leaves dt unchanged.
     */
    public fun selectDate(dt: TextView, context: Context) {

        val datePickerView = View.inflate(context, R.layout.date_picker, null);
        val calendarView = datePickerView.findViewById<CalendarView>(R.id.calendarView)

        val c = Calendar.getInstance();

        // The string starts as today's date, so pressing Confirm without picking a day writes
        // today.
        var dtString = dateFormat.format(c.time);

        // The minimum date is now minus one second, which blocks earlier days while keeping today
        // selectable.
        calendarView.setMinDate(System.currentTimeMillis() - 1000);
        // CalendarView gives a zero-based month, the same convention Calendar.set uses. Setting
        // only the date keeps c's time of day.
        calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
            c.set(year, month, dayOfMonth);
            dtString = dateFormat.format(c.time);
        }

        // Create the dialog
        val imm: InputMethodManager = context.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        imm.restartInput(datePickerView);
        val builder = AlertDialog.Builder(context)
        builder.setNeutralButton("Cancel") { dialog, _ -> dialog.dismiss() };
        builder.setPositiveButton("Confirm") { dialog, _ ->
            dt.setText(dtString);
            dialog.dismiss();
        };
        builder.setView(datePickerView);
        builder.show();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Works like selectDate, but Confirm writes the chosen time into the given TextView, formatted
     * with the shared timeFormat.
     */
    public fun selectTime(time: TextView, context: Context) {

        val timePickerView = View.inflate(context, R.layout.time_picker, null);
        val timePicker = timePickerView.findViewById<TimePicker>(R.id.time_picker)

        val c = Calendar.getInstance();

        // The string starts as the current time, so pressing Confirm without touching the picker
        // writes the current time.
        var dtString = timeFormat.format(c.time);

        timePicker.setOnTimeChangedListener { view, hour, minute ->
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);

            dtString = timeFormat.format(c.time);
        }

        // Create the dialog
        val imm: InputMethodManager = context.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        imm.restartInput(timePickerView);
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Select Time");
        builder.setNeutralButton("Cancel") { dialog, _ -> dialog.dismiss() };
        builder.setPositiveButton("Confirm") { dialog, _ ->
            time.setText(dtString);
            dialog.dismiss();
        };
        builder.setView(timePickerView);
        builder.show();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Each failing check overwrites validationError, so the last failing check in source order is
     * returned. The order is addresses, subject, phone, then message, and null means everything
     * passed. For example, an invalid address together with an empty message returns the message
     * error.
     */
    public fun validateParams(msgType: MessageType,
                              sendTo: String?,
                              sub: String?,
                              msg: String?): String? {
        var validationError: String? = null;
        if (msgType == MessageType.EMAIL) {
            // A null sendTo skips the address check. An empty sendTo splits into one empty entry,
            // which fails and returns "Email  is not valid.". Entries are not trimmed, so
            // addresses must be separated by a comma with no space.
            for (email in sendTo?.split(",") ?: emptyList()) {
                if (!isValidEmail(email)) {
                    validationError = "Email " + email + " is not valid.";
                }
            }
            if (sub.isNullOrEmpty()) {
                validationError = "Subject can't be empty.";
            }
        }
        if (msgType == MessageType.SMS) {
            if (sendTo.isNullOrEmpty()) {
                validationError = "Phone number can't be empty.";
            }
        }
        if (msg.isNullOrEmpty()) {
            validationError = "Message Can't be empty.";
        }
        return validationError;
    }

    /**
     * Checks only sendTo and msg. When both are empty, the message error is returned because it is
     * set last.
     */
    public fun validateParams(sendTo: String?, sub: String?, msg: String?): String? {
        var validationError: String? = null;
        if (sendTo.isNullOrEmpty()) {
            validationError = "Phone number can't be empty.";
        }

        if (msg.isNullOrEmpty()) {
            validationError = "Message Can't be empty.";
        }
        return validationError;
    }

    /**
     * Only msg is checked here.
     */
    public fun validateParams(sub: String?, msg: String?): String? {
        var validationError: String? = null;

        if (msg.isNullOrEmpty()) {
            validationError = "Message Can't be empty.";
        }
        return validationError;
    }

    /**
     * Reads raw contacts whose account type equals the given literal and collects their display
     * names in cursor order. The cursor is closed after the loop.
     */
    private fun getWhatsAppContacts(): ArrayList<String> {
        val cursor = contentResolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                arrayOf(ContactsContract.RawContacts.CONTACT_ID,
                        ContactsContract.Contacts.DISPLAY_NAME,),
                "${ContactsContract.RawContacts.ACCOUNT_TYPE}= ?",
                arrayOf("com.whatsapp"),
                null)
        val names = ArrayList<String>();
        val idx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
        while (cursor.moveToNext()) {
            names.add(cursor.getString(idx))
        }
        cursor.close()
        return names;

    }

    /**
     * On API 23 and above without READ_CONTACTS, this requests the permission and returns null.
     * The result arrives through the activity's permission callback, and the caller must call
     * again once access is granted. Below API 23 the permission is granted at install time, so the
     * list is built directly.
     */
    public fun showWhatsAppContacts(context: Context): ArrayAdapter<String>? {
        var adapter: ArrayAdapter<String>? = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                        android.Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(android.Manifest.permission.READ_CONTACTS),
                    Constants.PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            adapter = ArrayAdapter(context,
                    android.R.layout.select_dialog_item,
                    getWhatsAppContacts());
        }
        return adapter;
    }

    /**
     * The same permission flow as showWhatsAppContacts. On success, building the list also fills
     * contactMap.
     */
    public fun showContacts(context: Context): ArrayAdapter<String>? {

        var adapter: ArrayAdapter<String>? = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                        android.Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(android.Manifest.permission.READ_CONTACTS),
                    Constants.PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            adapter = ArrayAdapter(context,
                    android.R.layout.select_dialog_item,
                    getContactList());
        }
        return adapter;
    }

    /**
     * Runs one phone query for each contact whose HAS_PHONE_NUMBER is above zero. Each number
     * becomes its own entry, so a contact with two numbers appears twice. For example, "Ann" with
     * "12-34" gives the label "Ann  1234", mapped to "12-34" in contactMap.
     */
    private fun getContactList(): ArrayList<String> {
        val list: ArrayList<String> = ArrayList();
        val cr = contentResolver;
        val cur: Cursor? = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // A null cursor counts as zero rows, so nothing is read.
        val hasNames = (cur?.getCount() ?: 0) > 0;
        if (hasNames) {
            while (cur != null && cur.moveToNext()) {
                val id: String = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                val name: String = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (cur.getInt(
                                cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) >
                        0) {
                    val pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null);
                    while (pCur!!.moveToNext()) {
                        val phoneNo: String = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        var nameNo = name + "  " + phoneNo.replace("-", "")
                        list.add(nameNo);
                        contactMap.put(nameNo, phoneNo);
                    }
                    pCur.close();
                }
            }
        }
        // The outer cursor is closed whether or not any rows were read.
        cur?.close();
        return list;
    }

    fun clearNotifications() {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    /**
     * Parses a string of epoch milliseconds and formats it as day/month and 24-hour time, using
     * the default time zone and locale, with no year. A non-numeric timestamp throws
     * NumberFormatException.
     */
    fun converToTime(timestamp: String): String {
        val timemilis = java.lang.Long.parseLong(timestamp)

        val date = Date(timemilis)
        val pattern = "dd/MM HH:mm"
        val format: DateFormat = SimpleDateFormat(pattern)
        val messageDate: String = format.format(date)
        return messageDate
    }
}
