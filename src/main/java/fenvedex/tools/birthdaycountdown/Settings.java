/*
 * Runs the settings screen of a countdown app. onCreate reads saved preferences (name, phrase,
 * event date and time, text colour, shown time units, theme, purchase flags) into the views and
 * wires each control to a dialog or picker. Most dialogs write their value back at once through
 * the savePreferences overloads, but the time-unit checkboxes only change fields until saveData
 * runs on Save or Back. Billing starts in setupInAppBilling: when IabHelper setup finishes,
 * queryInventory builds the inventory listener, which records owned backgrounds and buys the one
 * passed in as "position" if it is not yet owned. The theme grid relaunches this activity with
 * that position, and themes, image, imageId, skus and bgpurchasedList all share one index from 0
 * to 14.
 */
package fenvedex.tools.birthdaycountdown;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import fenvedex.tools.birthdaycountdown.helpers.IabHelper;
import fenvedex.tools.birthdaycountdown.helpers.IabResult;
import fenvedex.tools.birthdaycountdown.helpers.Inventory;
import fenvedex.tools.birthdaycountdown.helpers.Purchase;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Settings extends Activity {
    int bg,width;
    Button save,buyButton,inviteButton,pick;
    TextView nameET,phraseET,eventdateTV,eventtimeTV,themeName;
    RelativeLayout relnoads,relbg,reltheme;
    ImageView bgImage,themeImg;
    LinearLayout adContainerView;
    ImageButton calIcon,editIcon,editPhrase,timeImage,changeImg;
    ScrollView scrollView;
    SimpleDateFormat dateFormat;
    TimePickerDialog mTimePickerDialog;
    DatePickerDialog mDatePickerDialog;
    CheckBox showMonths,showDays,showHours,showMins,showSecs;
    boolean bshowMonths,bshowDays,bshowHours,bshowMins,bshowSecs;
    Calendar mCalendar;
    /**
     * Values from the date picker, with mMonth zero-based as Calendar uses it; mHour and mMin also
     * hold the saved time that seeds the time picker.
     */
    private int mYear,mMonth,mDay,mHour,mMin;
    /**
     * Saved event date with a one-based month (1 to 12); showDatePicker subtracts one before
     * handing it to the picker.
     */
    int day,month,year,height;
    Spinner style_spinner;
    /**
     * Theme index passed in by showThemes through the "position" extra, or 99 when the activity
     * was started without one; queryInventory treats 3 to 14 as a background to buy.
     */
    int position;
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    SharedPreferences sP;
    boolean bg4purchased,bg5purchased, bg6purchased, bg7purchased, bg8purchased, bg9purchased;
    boolean adsRemoved;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    IabHelper mHelper;
    String base64EncodedPublicKey,name;
    boolean bound = false;
    String TAG="kulanadebug";
    /**
     * Purchase label, "removeads" or "bg" plus a number, set just before a purchase flow starts;
     * the purchase listener reads it only in its response-7 branch.
     */
    String tryingToBuy = "";
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    /**
     * Drawable ids filled by setImgReferences in the same order as the image array, so bgN is the
     * background at index N-1.
     */
    int bg1,bg2,bg3,bg4,bg5,bg6,bg7,bg8,bg9,bg10,bg11,bg12,bg13,bg14,bg15;
    /**
     * Colour used as the picker's starting value and for the pick button's background; a saved
     * "tColor" replaces this default in onCreate.
     */
    int textColor = Color.YELLOW;
    /**
     * Static, so the last saved date and phrase stay on the class after this instance is finished
     * and replaced.
     */
    static String eventdate;
    static String cdphrase;
    /**
     * Fifteen theme names; index i names the drawable at image[i] and imageId[i], the SKU at
     * skus[i] and the preference key at bgpurchasedList[i].
     */
    String[] themes = {"Cake", "Candles", "Abstract", "Champagne", "New Beginning", "Sunset", "Party", "Zen", "Palm Tree", "Buddha", "Sunset Lake", "Waterfall", "Forest", "Lake", "Ocean"};
    String[] styles = {"modern","classic"};
    /**
     * Boxed copy of the theme drawables for lookups by index such as image[themeID]; imageId below
     * holds the same ids as int for CustomGrid.
     */
    Integer[] image = {R.drawable.bg, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6,
            R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12,
            R.drawable.bg13, R.drawable.bg14, R.drawable.bg15};
    int[] imageId = {R.drawable.bg, R.drawable.bg2, R.drawable.bg3,R.drawable.bg4, R.drawable.bg5, R.drawable.bg6,
            R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12,
            R.drawable.bg13, R.drawable.bg14, R.drawable.bg15};
    /**
     * Row icons for the style spinner, matched by index to styles ("modern", then "classic").
     */
    Integer[] styleimages = {R.drawable.modern,R.drawable.classic};
    Context context;
    String skuremoveads="removeads2020";
    String skubg4="bgchampagne";  String skubg5="bgnewbeginnings"; String skubg6 = "bgsunset";
    String skubg7 = "bgparty"; String skubg8 = "bgzen"; String skubg9 = "bgpalmtree";
    String skubg10 = "bgbuddha"; String skubg11="bgsunsetlake"; String skubg12 = "bgwaterfall";
    String skubg13 = "bgforest"; String skubg14="bglake"; String skubg15 = "bgocean";
    /**
     * Indices 0 to 2 hold "0" and match no real product, so the three free themes are never
     * bought; purchasable SKUs sit at indices 3 to 14.
     */
    String[] skus = {"0","0","0",skubg4,skubg5,skubg6,skubg7,skubg8,skubg9,skubg10,skubg11,skubg12,skubg13,skubg14,skubg15};
    /**
     * Preference keys for each background's owned flag, at the same index as skus; the first three
     * entries are "0".
     */
    String[] bgpurchasedList = {"0","0","0","bg4purchased","bg5purchased","bg6purchased","bg7purchased","bg8purchased","bg9purchased","bg10purchased","bg11purchased","bg12purchased","bg13purchased","bg14purchased","bg15purchased"};
    /**
     * Indices 3 to 14 of the owned backgrounds, passed to CustomGrid; int arguments are autoboxed,
     * so contains and removeElement compare by value, not by position.
     */
    Vector<Integer> ownedItems = new Vector<Integer>();
    int themeID;
    boolean bg10purchased,bg11purchased,bg12purchased,bg13purchased;
    boolean bg14purchased,bg15purchased;
    AdView adView;

    /**
     * Order matters here: the image ids are set before any theme lookup, the checkboxes are filled
     * before their listeners are attached, and owned items are read from preferences before the
     * grid can be opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        context=this;
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        // 99 is the marker for no theme chosen; queryInventory checks for it before starting a
        // purchase.
        position = getIntent().getIntExtra("position",99);
        calIcon=findViewById(R.id.date1);
        timeImage=findViewById(R.id.time1);
        editIcon=findViewById(R.id.edit);
        changeImg=findViewById(R.id.changeimg);
        editPhrase=findViewById(R.id.editphrase);
        buyButton=findViewById(R.id.buyButton);
        pick=findViewById(R.id.pick);
        save=findViewById(R.id.save);
        inviteButton=findViewById(R.id.inviteBtn);
        themeName=findViewById(R.id.themename);
        nameET=findViewById(R.id.name);
        phraseET=findViewById(R.id.phrase2);
        scrollView=findViewById(R.id.scrollsettings);
        relnoads=findViewById(R.id.relnoads);
        eventdateTV=findViewById(R.id.eventdatefield1);
        eventtimeTV=findViewById(R.id.eventtimefield1);
        relbg=findViewById(R.id.relbg);
        reltheme=findViewById(R.id.reltheme);
        bgImage=findViewById(R.id.bgimage);
        themeImg=findViewById(R.id.themeimg);
        showMonths=findViewById(R.id.cbmonths);
        showDays=findViewById(R.id.cbdays);
        showHours=findViewById(R.id.cbhours);
        showMins=findViewById(R.id.cbmins);
        showSecs=findViewById(R.id.cbsecs);
        adContainerView = findViewById(R.id.adContainer);
        mCalendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(DATE_FORMAT);
        // Every time unit is shown unless the user turned it off and saveData stored false.
        bshowMonths = sP.getBoolean("showMonths",true);
        bshowDays = sP.getBoolean("showDays",true);
        bshowHours = sP.getBoolean("showHours",true);
        bshowMins = sP.getBoolean("showMins",true);
        bshowSecs = sP.getBoolean("showSecs",true);
        // Each background is locked until its owned flag is set by a purchase or by the inventory
        // query.
        bg4purchased = sP.getBoolean("bg4purchased", false);
        bg5purchased = sP.getBoolean("bg5purchased", false);
        bg6purchased = sP.getBoolean("bg6purchased", false);
        bg7purchased = sP.getBoolean("bg7purchased", false);
        bg8purchased = sP.getBoolean("bg8purchased", false);
        bg9purchased = sP.getBoolean("bg9purchased", false);
        bg10purchased = sP.getBoolean("bg10purchased", false);
        bg11purchased = sP.getBoolean("bg11purchased", false);
        bg12purchased = sP.getBoolean("bg12purchased", false);
        bg13purchased = sP.getBoolean("bg13purchased", false);
        bg14purchased = sP.getBoolean("bg13purchased", false);
        bg15purchased = sP.getBoolean("bg13purchased", false);
        adsRemoved = sP.getBoolean("purchased2020", false);
        // Public key from resources, handed to IabHelper in setupInAppBilling.
        base64EncodedPublicKey = getResources().getString(R.string.licensekey);
        textColor = sP.getInt("tColor",textColor);
        cdphrase = sP.getString("cdphrase",getResources().getString(R.string.cdphrase));
        name = sP.getString("name","");
        // Defaults used before any date is picked: 1 January 1970 at 00:00, with "07/07/2017" as
        // the shown date text.
        year = sP.getInt("year",1970);
        month = sP.getInt("month",1);
        day = sP.getInt("day",1);
        mHour = sP.getInt("hour",0);
        mMin = sP.getInt("minute",0);
        eventdate = sP.getString("eventDate","07/07/2017");
        themeID = sP.getInt("theme",0);
        // Fills bg1 to bg15; the purchase listener's response-7 branches read these fields.
        setImgReferences(); //set themes resources
        // themeID indexes the 15-entry arrays directly, so a saved theme outside 0 to 14 throws
        // here.
        themeName.setText(""+themes[themeID]);
        themeImg.setImageResource(image[themeID]);
        nameET.setText(name);
        phraseET.setText(cdphrase);
        eventdateTV.setText(eventdate);
        showMonths.setChecked(bshowMonths);
        showHours.setChecked(bshowHours);
        showDays.setChecked(bshowDays);
        showMins.setChecked(bshowMins);
        showSecs.setChecked(bshowSecs);
        // Size for the name and phrase dialogs, e.g. a 1920 by 1080 pixel screen gives a height of
        // 1920/3.5 = 548 and a width of 1080/1.3 = 830 after truncation.
        height = (int) (getDeviceHeight() / 3.5);
        width = (int) (getDeviceWidth() / 1.3);
        // Posted to the container's queue so the banner is built after the layout is attached, and
        // skipped when the remove-ads purchase is recorded.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                if (!adsRemoved) {
                    loadBanner();
                }
            }
        });

        // Binds the billing service and starts IabHelper setup; inventory results arrive later
        // through callbacks, so updateOwnedItems first fills ownedItems from the stored flags.
        setupInAppBilling();
        updateOwnedItems();
        Misc.setImgReferences();
            // The shown background is the drawable id Misc returns for the saved theme, cropped to
            // fill the image view.
            bg=Misc.setUserTheme(themeID);
            bgImage.setImageResource(bg);
            bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setUpSpinnerForStyle();
        // Attaches the checkbox listeners only after the setChecked calls above, so loading saved
        // values does not fire the cross-checkbox rules.
        saveShownUnits();
        displayColor();
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(getResources().getString(R.string.app_name)+ " App");
            }
        });
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        reltheme.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              showThemes();
          }
          });
        changeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThemes();
            }
        });
        editPhrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhraseDialog();
            }
        });
        timeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(v);
            }
        });
        pick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDialog(false);
            }
        });
        calIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });
        // Stores the unit flags (other settings were saved when edited) and opens MainActivity
        // without finishing this screen.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
                Intent myIntent = new Intent(v.getContext(), MainActivity.class);
                startActivity(myIntent);
            }
        });
        // Sets tryingToBuy first so an "already owned" reply is handled as an ad removal; request
        // code 10001 routes the result back through onActivityResult to mHelper.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryingToBuy = "removeads";
                mHelper.launchPurchaseFlow(Settings.this, skuremoveads, 10001,
                        mPurchaseFinishedListener, "birthdaycountdown");
            }
        });
        // Posted so the scroll to the top happens after layout, when the content height is known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Opens the colour picker starting at the current textColor; OK saves the colour at once, and
     * cancel leaves it unchanged.
     */
    void openDialog(final boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, textColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                textColor = color;
                savePreferences("tColor",textColor);
                displayColor();
            }
        });
        dialog.show();
    }
    /**
     * The pick button shows the chosen text colour as its own background.
     */
    void displayColor(){
        pick.setBackgroundColor(textColor);
    }
    /**
     * Keeps the unit flags consistent: months need days, minutes and seconds are cut when days are
     * shown without hours, and seconds need minutes. Only the b-prefixed fields are stored by
     * saveData, so the rules act on them rather than on the checked state of the boxes.
     */
    private void saveShownUnits(){
        showMonths.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking months forces bshowDays true and re-enables the days box, because
                // months are only shown together with days.
                if(showMonths.isChecked()){
                    bshowMonths = true;
                    bshowDays = true;
                    showDays.setEnabled(true);
                }
                else if(!showMonths.isChecked()) {
                    bshowMonths = false;
                }
            }
        });
        showDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking days also sets months back on; with hours off, minutes and seconds are
                // disabled and cleared, e.g. days on and hours off saves mins=false and
                // secs=false.
                if(showDays.isChecked()){
                    bshowDays = true;
                    showMonths.setEnabled(true);
                    bshowMonths = true;
                    if(!bshowHours){
                        showMins.setEnabled(false);
                        showSecs.setEnabled(false);
                        bshowMins=false;
                        bshowSecs=false;
                    }
                    else if(bshowHours){
                        showMins.setEnabled(true);
                        showSecs.setEnabled(true);
                    }
                }
                else if(!showDays.isChecked()){
                    // Unchecking days frees minutes and seconds again and turns months off and
                    // disables their box, because months cannot stand without days.
                    bshowDays = false;
                    showMins.setEnabled(true);
                    showSecs.setEnabled(true);
                    if(bshowMonths) {
                        bshowMonths = false;
                        showMonths.setEnabled(false);
                    }
                }
            }
        });
        showHours.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning hours on allows minutes and seconds again; it does not re-check them.
                if(showHours.isChecked()){
                    bshowHours = true;
                    showMins.setEnabled(true);
                    showSecs.setEnabled(true);
                }
                else if(!showHours.isChecked()){
                    // With hours off, minutes and seconds are allowed only if days are off too;
                    // otherwise they are disabled and cleared.
                    bshowHours = false;
                    if(bshowDays) {
                        showMins.setEnabled(false);
                        showSecs.setEnabled(false);
                        bshowMins=false;
                        bshowSecs=false;
                    }
                    else if(!bshowDays){
                        showMins.setEnabled(true);
                        showSecs.setEnabled(true);
                    }
                }
            }
        });
        showMins.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking minutes also unchecks seconds, which fires the seconds listener; it
                // sees minutes off and keeps bshowSecs false.
                if(showMins.isChecked()){
                    bshowMins = true;
                }
                else if(!showMins.isChecked()){
                    bshowMins = false;
                    bshowSecs = false;
                    showSecs.setChecked(false);
                }
            }
        });
        showSecs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Minutes are checked first, so ticking seconds while minutes are off is undone at
                // once.
                if(!showMins.isChecked())  {
                    bshowSecs = false;
                    showSecs.setChecked(false);
                }
                else if(showSecs.isChecked()){
                    bshowSecs = true;
                }
                else if(!showSecs.isChecked()){
                    bshowSecs = false;
                }
            }
        });
    }

    /**
     * Non-cancelable dialog that edits the countdown phrase; Save updates the static cdphrase, the
     * shown text and the stored "cdphrase", and Cancel discards the edit.
     */
    public void showPhraseDialog() {
        View userInputDialogView = LayoutInflater.from(context).inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Dialog1);
        // set user_input_dialog.xml to alertdialog builder
        builder.setView(userInputDialogView);
        TextView mTitle=userInputDialogView.findViewById(R.id.dialogTitle);
        mTitle.setText("Phrase");
        final EditText userInputDialogEditText =  userInputDialogView.findViewById(R.id.userInputDialog);
        userInputDialogEditText.setText(cdphrase);
        // set Positive button:"Save" click listener
        builder.setCancelable(false).setPositiveButton("Save",
            new DialogInterface.OnClickListener() {
                // Runs only on Save; whatever is in the field is stored, including an empty
                // string.
                public void onClick(DialogInterface dialog, int id) {
                    // get user input and set it to result
                    // edit text
                    cdphrase = userInputDialogEditText.getText().toString();
                    phraseET.setText(cdphrase);
                    savePreferences("cdphrase",cdphrase);
                    }
                }
        ).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                }
        );
        // create and show the alert dialog
        AlertDialog userInputDialog = builder.create();
        userInputDialog.show();
        // The window is resized after show(), so the precomputed width and height take effect and
        // the dialog stays centred.
        userInputDialog.getWindow().setLayout(width, height);
        userInputDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Replaces the whole screen with the theme grid; picking a cell relaunches Settings with that
     * index, so the views loaded in onCreate are not used again here.
     */
    public void showThemes() {
        setContentView(R.layout.theme);

        final CustomGrid adapter = new CustomGrid(this, themes, imageId, ownedItems);
        GridView grid= findViewById(R.id.grid);

        // Column width is the largest multiple of 3 not above the screen width, divided by 3, and
        // the leftover pixels are split as side padding, e.g. 1082 px gives 1080, columns of 360
        // and a padding of 1 on each side.
        int deviceWidth = getDeviceWidth();
        int setWidth = deviceWidth;

        while((setWidth%3) != 0){ setWidth--;}
        grid.setColumnWidth(setWidth/3);

        int indent = (deviceWidth-setWidth)/2;
        grid.setPadding(indent,0,indent,0);
        grid.setHorizontalSpacing(0);
        grid.setVerticalSpacing(0);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Reads the owned flag for every cell; for positions below 3 the key is "0" and
                // the result does not matter, since those themes are free.
                boolean check = sP.getBoolean(bgpurchasedList[position],false);
                // Free themes and owned backgrounds are saved as the theme; a locked one is not
                // saved, but is still passed on as "position" so the new instance starts its
                // purchase.
                if(position<3){
                savePreferences("theme",position);
            }
            else if(position>2&&check==true){
                savePreferences("theme",position);  }
                // Restarts the activity and finishes this one, so onCreate reloads the saved
                // theme, and queryInventory sees the chosen position.
                Intent myIntent = new Intent(Settings.this,Settings.class);
                myIntent.putExtra("position",position);
                startActivity(myIntent);
                finish();
            }
        });
    }
    /**
     * Maps themeID 0 to 14 onto bg1 to bg15 and 15 onto Misc.bg16; any other value leaves bg as it
     * was before the image is set.
     */
    private void setUserTheme(){
        if(themeID==0){
            bg=bg1;
        } else if(themeID==1){
            bg=bg2;
        } else if(themeID==2){
            bg=bg3;
        } else if(themeID==3){
            bg=bg4;
        } else if(themeID==4){
            bg=bg5;
        } else if(themeID==5){
            bg=bg6;
        } else if(themeID==6){
            bg=bg7;
        } else if(themeID==7){
            bg=bg8;
        } else if(themeID==8){
            bg=bg9;
        } else if(themeID==9){
            bg=bg10;
        } else if(themeID==10){
            bg=bg11;
        } else if(themeID==11){
            bg=bg12;
        } else if(themeID==12){
            bg=bg13;
        } else if(themeID==13){
            bg=bg14;
        } else if(themeID==14){
            bg=bg15;
        } else if(themeID==15){
            bg=Misc.bg16;
        }
        bgImage.setImageResource(bg);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
    /**
     * Fills the style spinner with image rows and selects the saved "style" index (0 if none)
     * before attaching the listener that stores each new choice.
     */
    private void setUpSpinnerForStyle(){
        style_spinner = findViewById(R.id.spinnerstyle);
        int savedStyle = sP.getInt("style",0);
        MyCustomAdapter adapter2 = new MyCustomAdapter(Settings.this, R.layout.rowstyle, styles, styleimages,
                "style");
        style_spinner.setAdapter(adapter2);
        style_spinner.setSelection(savedStyle);
        style_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The position argument is replaced with the spinner's current selection, which it
                // equals when the listener is called, and stored under "style".
                position = style_spinner.getSelectedItemPosition();
                savePreferences("style",position);
                // The row view can be null on selection; the exception is caught so the
                // transparent background is simply skipped.
                try{ view.setBackgroundColor(Color.TRANSPARENT); }
                catch(NullPointerException e){}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Adapter whose shown item and drop-down rows both come from getCustomView; values and image
     * must have matching lengths, because one position indexes both.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
        private final String[] values;
        private final String type;
        private final Integer[] image;
        private final int textViewResourceId;
        public MyCustomAdapter(Context context, int textViewResourceId, String[] values, Integer[] image, String type) {
            super(context, textViewResourceId,values);
            this.values=values;
            this.type=type;
            this.image=image;
            this.textViewResourceId = textViewResourceId;
        }
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        @Override
        public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return  getCustomView(position, convertView, parent);
        }
        /**
         * Inflates a new row on each call without reusing convertView; the row layout must contain
         * the ids themename and icon, and the icon is set only when type is "style".
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater =  getLayoutInflater();
            View row=inflater.inflate(textViewResourceId, parent, false);
            TextView label1=row.findViewById(R.id.themename);
            label1.setText(values[position]);
            ImageView icon=row.findViewById(R.id.icon);
            if(type.equals("style")){
                icon.setImageResource(image[position]);
            }
            return row;
        }
    }
    /**
     * Sets up two billing paths: a direct bind to the store's billing service that keeps mService
     * and bound, and an IabHelper whose setup callback starts the inventory query. The purchase
     * listener is assigned here too, before any buy can start.
     */
    private void setupInAppBilling() {
        // mService is cleared on disconnect, and bound tracks whether the connection is up.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                bound=false;
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                if (bound==false)bound=true;
            }
        };
        // An explicit package is set on the intent, as Android requires for service binding since
        // Lollipop.
        Intent serviceIntent = new Intent ("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // The helper checks purchases with the public key read in onCreate; startSetup reports
        // back through the callback below.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("--", "Problem setting up In-app Billing: " + result);

                } else {
                    Log.d("----", "In-app Billing is set up OK" + result);
                }
                // queryInventory only builds mGotInventoryListener, so it must run before
                // queryInventoryAsync receives that field; the query starts even when setup
                // reported a problem.
                queryInventory();
                mHelper.queryInventoryAsync(false, mGotInventoryListener);
                mHelper.enableDebugLogging(true, "INAPPBILLING");
            }
        });

        // Handles every purchase result. Response 7 (already owned) is resolved from tryingToBuy,
        // where "bgN" maps to theme N-1; a failure shows a toast; a completed purchase is matched
        // by its SKU. Each path stores the theme and the owned flag, and the completed path also
        // refreshes ownedItems.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // 7: item already owned
                if (result.getResponse() == 7) {
                    // Ad removal: stores the flag that onCreate reads, and hides the banner and
                    // the no-ads row at once.
                    if (tryingToBuy.equals("removeads")) {
                        savePreferences("purchased2020", true);
                        if (adView != null) adView.setVisibility(View.GONE);
                        relnoads.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Thank you. You already paid to remove the ads. All ads are now removed.", Toast.LENGTH_SHORT).show();
                    }
                    else if (tryingToBuy.equals("bg4")) {
                        bgImage.setImageResource(bg4);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",3);
                        savePreferences("bg4purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg5")) {
                        bgImage.setImageResource(bg5);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",4);
                        savePreferences("bg5purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg6")) {
                        bgImage.setImageResource(bg6);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",5);
                        savePreferences("bg6purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg7")) {
                        bgImage.setImageResource(bg7);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",6);
                        savePreferences("bg7purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg8")) {
                        bgImage.setImageResource(bg8);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",7);
                        savePreferences("bg8purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg9")) {
                        bgImage.setImageResource(bg9);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",8);
                        savePreferences("bg9purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg10")) {
                        bgImage.setImageResource(bg10);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",9);
                        savePreferences("bg10purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg11")) {
                        bgImage.setImageResource(bg11);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",10);
                        savePreferences("bg11purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg12")) {
                        bgImage.setImageResource(bg12);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",11);
                        savePreferences("bg12purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg13")) {
                        bgImage.setImageResource(bg13);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",12);
                        savePreferences("bg13purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg14")) {
                        bgImage.setImageResource(bg14);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",13);
                        savePreferences("bg14purchased", true);
                        showMsgAlreadyPaid();
                    }
                    else if (tryingToBuy.equals("bg15")) {
                        bgImage.setImageResource(bg15);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        savePreferences("theme",14);
                        savePreferences("bg15purchased", true);
                        showMsgAlreadyPaid();
                    }
                } else if (result.isFailure()) {
                    Log.d("--", "Error purchasing: " + result);
                    Toast.makeText(getApplicationContext(),"Error purchasing:  "+result,Toast.LENGTH_SHORT).show();
                    return;
                } else if (purchase == null) {
                } else {
                    // A successful ad purchase is stored under the same flag the inventory query
                    // uses.
                    if (purchase.getSku().equals(skuremoveads)) {
                        if (result.isSuccess()) {
                            savePreferences("purchased2020", true);
                            if (adView != null) adView.setVisibility(View.GONE);
                            relnoads.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Thank you. All ads are now removed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Finds the index whose SKU matches the purchase, e.g. "bgsunset" at index 5,
                    // then shows image[5], saves theme 5 and sets "bg6purchased".
                    for(int i=1;i<skus.length;i++){
                        if(purchase.getSku().equals(skus[i])){
                            if(result.isSuccess()) {
                                bgImage.setImageResource(image[i]);
                                bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                savePreferences("theme",i);
                                savePreferences(bgpurchasedList[i],true);
                                showMsgPaidBG();
                            }
                            else if (result.getResponse() == 7) {
                                bgImage.setImageResource(image[i]);
                                bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                savePreferences("theme",i);
                                savePreferences(bgpurchasedList[i],true);
                                showMsgAlreadyPaid();
                            }
                        }
                    }
                    // Resyncs the grid's owned list from the stored flags and shows the saved
                    // theme's name and image; the local themeID hides the field of the same name.
                    updateOwnedItems();
                    int themeID = sP.getInt("theme",0);
                    themeName.setText(themes[themeID]);
                    themeImg.setImageResource(imageId[themeID]);
                }
            }
        };
    }
    /**
     * Opens a 12-hour time picker seeded with the saved hour and minute; mTimeSetListener handles
     * the result.
     */
    private void showTimePicker(View view){
        mTimePickerDialog = new TimePickerDialog(view.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, mHour, mMin, false);
        mTimePickerDialog.setCancelable(true);
        mTimePickerDialog.show();
    }
    private void showDatePicker(View view) {
        // The saved month is one-based, so one is subtracted for the zero-based picker, e.g.
        // stored month 7 opens on July (index 6).
        mDatePickerDialog = new DatePickerDialog(view.getContext(), R.style.DateDialogTheme1, mDateSetListener, year,
               month-1, day);
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.show();

    }
    /**
     * Stores the 24-hour values (hour 0 to 23) under "hour" and "minute", keeps them in mHour and
     * mMin for the next picker, and has updateTime build the 12-hour label.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int min) {
            mCalendar.set(Calendar.HOUR_OF_DAY, hour);
            mCalendar.set(Calendar.MINUTE, min);
            mHour = hour;
            mMin = min;
            mCalendar.set(Calendar.AM_PM, mCalendar.get(Calendar.AM_PM));
            updateTime(hour, min);
            savePreferences("hour", hour);
            savePreferences("minute", min);
        }
    };
    /**
     * Keeps the zero-based month in mMonth for the calendar and the one-based month in the outer
     * month field for the next picker; updateDisplay then saves the date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // Qualified with Settings.this because the parameters share these names.
            Settings.this.year = year;
            Settings.this.month = monthOfYear + 1;
            Settings.this.day = dayOfMonth;
            mCalendar.set(Calendar.YEAR, mYear);
            mCalendar.set(Calendar.MONTH, mMonth);
            mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
            updateDisplay();
        }
    };
    /**
     * Shows the calendar date as MM/dd/yyyy and stores its parts; the month is stored one-based
     * along with whatever name Misc.getMonthName gives for that number.
     */
    private void updateDisplay() {
        eventdateTV.setText(dateFormat.format(mCalendar.getTime()));
        int month = mCalendar.get(Calendar.MONTH)+1;
        String monthname = Misc.getMonthName(month);
        savePreferences("month",month);
        savePreferences("monthname", monthname);
        savePreferences("year",mCalendar.get(Calendar.YEAR));
        savePreferences("day",mCalendar.get(Calendar.DAY_OF_MONTH));
        savePreferences("eventDate", eventdateTV.getText().toString());
    }
    /**
     * Converts a 24-hour time to a 12-hour label and stores it as "timeStr", e.g. 0:07 becomes
     * "12:07 AM", 12:30 "12:30 PM" and 15:05 "3:05 PM".
     */
    private void updateTime(int hour, int minutes) {
        String timeSet = "AM";
        // Hours 13 to 23 drop by 12 and become PM, 0 becomes 12 AM, 12 stays as 12 PM, and 1 to 11
        // stay AM.
        if (hour > 12) {
            hour -= 12;
            timeSet = "PM";
        } else if (hour == 0) {
            hour += 12;
        } else if (hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";
        // Pads single-digit minutes, so 5 becomes "05".
        String minutesString = minutes < 10 ? "0"+minutes : String.valueOf(minutes);
        String aTime = new StringBuilder().append(hour).append(':')
                .append(minutesString).append(" ").append(timeSet).toString();
        eventtimeTV.setText(aTime);
        savePreferences("timeStr", aTime);
    }

    /**
     * Each overload writes one key to the default preferences that sP reads, using commit, which
     * writes synchronously and blocks the calling thread until done.
     */
    private void savePreferences(String key, String value){
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sP.edit();
        edit.putString(key, value);
        edit.commit();

    }
    private void savePreferences(String key, boolean value) {
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sP.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    private void savePreferences(String key, int value) {
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sP.edit();
        edit.putInt(key, value);
        edit.commit();
    }
    /**
     * Fills bg1 to bg15 with the same ids as the image array, in the same order.
     */
    public void setImgReferences(){

        bg1 = R.drawable.bg;      bg2 = R.drawable.bg2;     bg3 = R.drawable.bg3;
        bg4 = R.drawable.bg4;     bg5 = R.drawable.bg5;     bg6 = R.drawable.bg6;
        bg7 = R.drawable.bg7;     bg8 = R.drawable.bg8;     bg9 = R.drawable.bg9;
        bg10 = R.drawable.bg10;   bg11 = R.drawable.bg11;   bg12 = R.drawable.bg12;
        bg13 = R.drawable.bg13;   bg14 = R.drawable.bg14;   bg15 = R.drawable.bg15;
    }
    /**
     * Stores the five unit flags as the listeners left them; called from the Save button and from
     * Back.
     */
    public void saveData(){
        savePreferences("showMonths",bshowMonths);
        savePreferences("showDays",bshowDays);
        savePreferences("showHours",bshowHours);
        savePreferences("showMins",bshowMins);
        savePreferences("showSecs",bshowSecs);
    }
    public void showMsgAlreadyPaid(){
        Toast.makeText(getApplicationContext(), "Thank you. You already paid for this background. You can use it now.", Toast.LENGTH_SHORT).show();
    }
    public void showMsgPaidBG(){
        Toast.makeText(getApplicationContext(), "Thank you. You can use this background now.", Toast.LENGTH_SHORT).show();
    }
    /**
     * Width and height come from the default display's pixel metrics and are used for the dialog
     * size and the grid layout.
     */
    public int getDeviceWidth(){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    public int getDeviceHeight(){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Same pattern as showPhraseDialog, for the user's name: non-cancelable, Save stores the field
     * (even if empty) under "name", and Cancel discards it.
     */
    public void showDialog() {
        View userInputDialogView = LayoutInflater.from(context).inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Dialog1);
        // set user_input_dialog.xml to alertdialog builder
        builder.setView(userInputDialogView);
        final EditText userInputDialogEditText =  userInputDialogView.findViewById(R.id.userInputDialog);
        userInputDialogEditText.setText(name);
        userInputDialogEditText.setHint("your name");
        // set Positive button:"Save" click listener
        builder.setCancelable(false).setPositiveButton("Save",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // get user input and set it to result
                        // edit text
                            name = userInputDialogEditText.getText().toString();
                            nameET.setText(name);
                            savePreferences("name", name);
                    }
                }
        ).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                }
        );
        // create and show the alert dialog
        AlertDialog userInputDialog = builder.create();
        userInputDialog.show();
        userInputDialog.getWindow().setLayout(width, height);
        userInputDialog.getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * Disposes the helper and nulls it, so a late onActivityResult passes straight to super; the
     * service is unbound in onBackPressed, not here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        if (mServiceConn != null) bound=false;
    }
    /**
     * Saves the unit flags and unbinds the billing service before leaving; leaving by the Save
     * button or the theme grid skips this.
     */
    @Override
    public void onBackPressed() {
        saveData();
        if(mServiceConn !=null) context.unbindService(mServiceConn);
        finish();
        super.onBackPressed();
    }
    /**
     * The helper consumes results for its purchase request (10001); anything it does not handle,
     * or any result after onDestroy, goes to the default handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Builds tryingToBuy from the grid position, e.g. 5 becomes "bg6", so an "already owned" reply
     * is mapped to the right background.
     */
    public void buyItem(String itemSku){
        tryingToBuy = "bg" + (position + 1);
        mHelper.launchPurchaseFlow(this, itemSku, 10001, mPurchaseFinishedListener, "birthdaytcountdown");
    }
    /**
     * Builds an invitation with an HTML body holding the app name and a store link made from this
     * package name; Html.fromHtml turns the markup into styled text.
     */
    protected void sendEmail(String emailSubject) {
        String appName = getResources().getString(R.string.app_name);
        String emailBody = "Hi, <br>I'm using this "+appName+" and thought you might like it, too.<br><br>";
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName());
        emailBody += "Download "+appName+" for Android:<br> "+uri;
        // ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps; if none is
        // installed, startActivity throws and a toast is shown.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT,  Html.fromHtml(emailBody));
        try {
            startActivity(emailIntent);
        }catch (ActivityNotFoundException ex) { Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Only creates the inventory listener; the query itself is started from the IabHelper setup
     * callback.
     */
    private void queryInventory() {

        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // A failed query changes nothing, so the flags already stored stay in force.
                if (result.isFailure()) {
                } else {
                    if (inventory.hasPurchase(skuremoveads)) {
                        savePreferences("purchased2020", true);
                        if (adView != null) adView.setVisibility(View.GONE);
                        relnoads.setVisibility(View.GONE);
                    }
                    // Starts at 3 because the first three themes have no SKU to check.
                    for(int i=3;i<skus.length;i++){
                        String sku = skus[i];
                        updateInventory(inventory,sku,i);
                    }
                    // Runs after the inventory update above, so a background found as owned is not
                    // bought again; position 99 or a free theme skips the purchase.
                    if(position!=99&&position>2) {
                        String sku = skus[position];
                        Log.d("---","trying to buy "+sku);
                        boolean bgAvailable = sP.getBoolean(bgpurchasedList[position],false);
                        if(bgAvailable==false) buyItem(sku);
                    }
                }
            }
        };
    }
    /**
     * Changes the flag only for SKUs present in the inventory: purchase state 0 sets it true and
     * adds the index to ownedItems, and any other state sets it false and removes it. SKUs not in
     * the inventory keep their stored flag.
     */
    public void updateInventory(Inventory inventory, String sku, int num){
        if (inventory.hasPurchase(sku)) {
            // purchase state 0: purchased
            if(inventory.getPurchase(sku).getPurchaseState() == 0) {
                savePreferences(bgpurchasedList[num],true);
                if(!ownedItems.contains(num)) ownedItems.add(num);
            }
            else {savePreferences(bgpurchasedList[num],false);
                if(ownedItems.contains(num)) ownedItems.removeElement(num);
            }
        }
    }
    /**
     * Rebuilds ownedItems for indices 3 to 14 from the stored flags, adding each one set true and
     * removing each one false, so each index appears at most once.
     */
    public void updateOwnedItems(){
        for(int i=3; i<bgpurchasedList.length;i++){
            boolean isOwned = sP.getBoolean(bgpurchasedList[i],false);
            Log.d(TAG,"bgpurchased"+i+":"+isOwned);
            if(isOwned) {
                if(!ownedItems.contains(i)) ownedItems.add(i);
            }
            else if(ownedItems.contains(i)){
                ownedItems.removeElement(i); }
        }
    }
    /**
     * Makes a new banner, replaces whatever the container held with it, sizes it for the current
     * width and loads an ad.
     */
    private void loadBanner(){
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adIDadaptive));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner
     * size.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // For example, 1080 px at density 3.0 gives an ad width of 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
