/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, and HomeFragment loaded into
 * the container view. Drawer taps go through DrawerItemClickListener to selectItem, which either
 * opens another screen and finishes this one, or launches a store or share intent and stays. An
 * in-app update check starts in onCreate and repeats on every resume, in immediate mode while
 * isForceUpdate is true; its outcome arrives in onActivityResult. From API 30 up, a non-cancelable
 * dialog asks for all-files access. The shared flag Common.isPermissionIntent is set before
 * leaving for system settings, and the next onResume clears it and recreates the activity. Back
 * presses show an exit dialog whose negative button closes the whole task.
 */
package com.galrefen.vault

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.galrefen.vault.adapter.DrawerItemCustomAdapter
import com.galrefen.vault.bean.DataModel
import com.galrefen.vault.fragment.HomeFragment
import com.galrefen.vault.support.Common
import com.galrefen.vault.support.InAppUpdate
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

open class MainFragment : AppCompatActivity() {

    private var mTitle: CharSequence? = null
    private var mDrawerTitle: CharSequence? = null
    private lateinit var mNavigationDrawerItemTitles: Array<String>
    private var toolbar: Toolbar? = null
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var mDrawerList: ListView
    /**
     * Assigned by setupDrawerToggle. onOptionsItemSelected and onPostCreate dereference it with
     * !!, so setupDrawerToggle must run in onCreate before either can be called.
     */
    var mDrawerToggle: ActionBarDrawerToggle? = null
    var myFragmentManager: FragmentManager? = null
    var myFragmentTransaction: FragmentTransaction? = null
    var doubleBackToExitPressedOnce = false
    lateinit var adapter: DrawerItemCustomAdapter
    private var isActive = false
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Assigned only in checkManagePermission, which checks isInitialized before reading it,
     * because the first resume arrives with no dialog yet.
     */
    private lateinit var permissionDialog: Dialog
    /**
     * Nothing shown changes this from true. It chooses immediate or flexible updates here and in
     * onResume, and decides whether a cancelled or failed update ends the task in
     * onActivityResult.
     */
    private var isForceUpdate=true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_fragment)

        appUpdateManager = AppUpdateManagerFactory.create(this@MainFragment)
        // Runs before any view lookup, and appUpdateManager must hold a manager before onResume
        // passes it to InAppUpdate; checkForForceUpdates swaps in a fresh one.
        checkForForceUpdates()

        mDrawerLayout = findViewById(R.id.drawerLayout)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.img_vid_lock)
        myFragmentManager = supportFragmentManager

        myFragmentTransaction = myFragmentManager!!.beginTransaction()
        // replace rather than add keeps a single HomeFragment in the container. After recreate()
        // from onResume, onCreate runs again and replaces it again.
        myFragmentTransaction!!.replace(R.id.containerView, HomeFragment()).commit()

        mDrawerTitle = title
        mTitle = mDrawerTitle
        mNavigationDrawerItemTitles = resources.getStringArray(R.array.navigation_drawer_items_array)
        mDrawerList = findViewById(R.id.left_drawer)
        try {
            // Any exception thrown here is swallowed, so the rest of the screen setup still runs.
            Common.com_fing.stopFingerAuth()
        } catch (e: Exception) {
        }


        // The array index is the position selectItem switches on (0 Settings through 5 More Apps).
        // Reordering or inserting items means changing the cases there too. The labels are literal
        // strings, not mNavigationDrawerItemTitles.
        val navigationDrawerItems = arrayOf(
            DataModel(R.drawable.menu_settings, "Settings"),
            DataModel(R.drawable.fake_screen, "Fake Screen"),
            DataModel(R.drawable.menu_break_in_alert, "Break in Alert"),
            DataModel(R.drawable.menu_rate, "Rate"),
            DataModel(R.drawable.menu_share, "Share"),
            DataModel(R.drawable.menu_more_apps, "More Apps")
        )

        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setHomeButtonEnabled(true)
        // set up the drawer's list view with items and click listener

        adapter = DrawerItemCustomAdapter(
            this@MainFragment,
            R.layout.list_view_item_row,
            navigationDrawerItems
        )
        mDrawerList.adapter = adapter
        mDrawerList.onItemClickListener = DrawerItemClickListener()
        mDrawerLayout = findViewById(R.id.drawerLayout)
        mDrawerLayout.setDrawerListener(mDrawerToggle)
        // Fills the mDrawerToggle field that menu handling and onPostCreate rely on.
        setupDrawerToggle()

        // The drawer is closed first so the info dialog is not shown over an open drawer.
        findViewById<View>(R.id.left_menu_pre_go).setOnClickListener {
            mDrawerLayout.closeDrawers()
            show_info()
        }
        // This local toggle shadows the field. It is the instance registered as a drawer listener
        // and synced here. The field instance from setupDrawerToggle still answers
        // onOptionsItemSelected and the onPostCreate sync.
        val mDrawerToggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(
            this@MainFragment, mDrawerLayout,
            toolbar, R.string.drawer_open,
            R.string.drawer_close
        ) {
            override fun onDrawerClosed(v: View) {
                super.onDrawerClosed(v)
            }

            override fun onDrawerOpened(v: View) {
                super.onDrawerOpened(v)
            }
        }
        mDrawerLayout.addDrawerListener(mDrawerToggle)

        mDrawerToggle.syncState()
        supportActionBar!!.elevation = 0f

    }

    /**
     * Picks the update mode from isForceUpdate and hands a new AppUpdateManager to InAppUpdate;
     * the result comes back in onActivityResult under InAppUpdate.REQUEST_APP_UPDATE.
     */
    private fun checkForForceUpdates() {
        if (isForceUpdate) {
            appUpdateManager = AppUpdateManagerFactory.create(this@MainFragment)
            InAppUpdate.setImmediateUpdate(appUpdateManager, this@MainFragment)
        } else {
            appUpdateManager = AppUpdateManagerFactory.create(this@MainFragment)
            InAppUpdate.setFlexibleUpdate(appUpdateManager, this@MainFragment)
        }
    }

    /**
     * Cases 0 to 2 start another screen and call finish(), so this one leaves the back stack.
     * Cases 3 to 5 keep it open and set Common.is_resume_needed, which onResume and onPause clear
     * again. Any position above 5 does nothing.
     */
    private fun selectItem(position: Int) {

        when (position) {
            0 -> {
                mDrawerLayout.closeDrawers()
                val intent = Intent(applicationContext, Settings::class.java)
                startActivity(intent)
                finish()
            }
            1->{
                mDrawerLayout.closeDrawers()
                val intent = Intent(applicationContext, FakeScreenSettings::class.java)
                startActivity(intent)
                finish()
            }
            2->{
                mDrawerLayout.closeDrawers()
                val intent = Intent(applicationContext, BreakInAlert::class.java)
                // Only the Break in Alert entry passes an extra: "from" with the value
                // "dashboard".
                intent.putExtra("from", "dashboard")
                startActivity(intent)
                finish()
            }
            3->{
                mDrawerLayout.closeDrawers()
                Common.is_resume_needed = true
                // Re-setting the same adapter and notifying it redraws the drawer list before the
                // external app takes over.
                mDrawerList.adapter = adapter
                adapter.notifyDataSetChanged()
                val uri = Uri.parse("market://details?id=com.galrefen.vault")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // ActivityNotFoundException means no installed app handles the market scheme; a
                // toast replaces the crash.
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        " unable to find market app",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            4 -> {
                Common.is_resume_needed = true
                mDrawerLayout.closeDrawers()
                try {
                    mDrawerList.adapter = adapter
                    adapter.notifyDataSetChanged()
                    Common.isShare = true
                    val playStoreUrl =
                        "https://play.google.com/store/apps/details?id=com.galrefen.vault"
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    sharingIntent.type = "text/plain"
                    // The interpolated text brings its own line breaks, so the message is the
                    // recommendation line, a blank line, then the store URL.
                    val shareBody = """
                        ${"\nLet me recommend you this application\n\n"}$playStoreUrl 
                        
                        
                        """.trimIndent()
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Common.getAppName)
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                    // createChooser makes the user pick a target each time. Any exception in this
                    // block is printed and the screen stays as it is.
                    startActivity(Intent.createChooser(sharingIntent, "choose one"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            5 -> {
                mDrawerLayout.closeDrawers()
                Common.is_resume_needed = true
                mDrawerList.adapter = adapter
                adapter.notifyDataSetChanged()
                val uri =

                    Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        " unable to find market app",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with just one button, relabelled OK; tapping it closes every
     * activity in the task through finishAffinity.
     */
    fun askRewardReplyAlert() {
        val alert = AlertDialog.Builder(this)
        val layoutInfl = layoutInflater.inflate(R.layout.rate_app_alert, null)

        val closeAppB = layoutInfl.findViewById<Button>(R.id.rate_app_now_b)
        val cancelB = layoutInfl.findViewById<Button>(R.id.rate_app_later_b)
        val titleTxt = layoutInfl.findViewById<TextView>(R.id.alert_title)
        val infoTxt = layoutInfl.findViewById<TextView>(R.id.alert_msg)
        titleTxt.text = "Alert"
        infoTxt.text = "Thank you for rewarding us"
        alert.setView(layoutInfl)
        val dialog = alert.create()
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        cancelB.visibility = View.GONE
        closeAppB.text = getString(R.string.ok)

        closeAppB.setOnClickListener {
            finishAffinity()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The drawer toggle gets the first chance at a menu item (the toolbar home icon); anything
        // it does not consume falls through to the default handling.
        return if (mDrawerToggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)

    }


    /**
     * Keeps mTitle in step with what the action bar shows.
     */
    override fun setTitle(title: CharSequence) {
        mTitle = title
        supportActionBar!!.title = mTitle
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Synced after the activity state is restored, so the toolbar indicator matches whether
        // the drawer came back open or closed.
        mDrawerToggle!!.syncState()
    }

    /**
     * Both accessibility strings are app_name. The arrow drawable is tinted black to stand out on
     * the toolbar.
     */
    fun setupDrawerToggle() {
        mDrawerToggle = ActionBarDrawerToggle(
            this@MainFragment,
            mDrawerLayout,
            toolbar,
            R.string.app_name,
            R.string.app_name
        )

        mDrawerToggle!!.drawerArrowDrawable.color = resources.getColor(R.color.black)
        mDrawerToggle!!.syncState()

    }

    /**
     * The dialog is cancelable. The close icon dismisses it only while it is still showing, so a
     * second tap after dismissal does nothing.
     */
    fun show_info() {
        val alert = AlertDialog.Builder(this@MainFragment)
        val layoutInfl = layoutInflater.inflate(R.layout.alert, null)
        val closeIcon = layoutInfl.findViewById<ImageView>(R.id.close_icon)
        alert.setView(layoutInfl)
        val dialog = alert.create()
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        closeIcon.setOnClickListener {
            if (dialog.isShowing) dialog.dismiss()
        }
    }

    /**
     * The default back behaviour never runs: every press shows the exit dialog instead.
     */
    override fun onBackPressed() {
        askExitAlert(getString(R.string.rewards_title), getString(R.string.rewards_msg), getString(R.string.ok_reward), getString(R.string.no_reward))
    }


    /**
     * The positive button only dismisses the dialog and keeps the app open. The negative button
     * ends every activity in the task, then dismisses the dialog.
     */
    private fun askExitAlert(
        title: String,
        msg: String,
        pos_btn: String,
        neg_btn: String
    ) {
        val builder = AlertDialog.Builder(this@MainFragment)
        val layoutView = layoutInflater.inflate(R.layout.common_alert_dialog, null)
        val title_t = layoutView.findViewById<TextView>(R.id.alert_title)
        val info_t = layoutView.findViewById<TextView>(R.id.alert_msg)
        val pos_bt = layoutView.findViewById<Button>(R.id.positive_Button)
        val neg_bt = layoutView.findViewById<Button>(R.id.negative_Button)

        title_t.visibility = View.VISIBLE
        info_t.visibility = View.VISIBLE
        neg_bt.visibility = View.VISIBLE
        pos_bt.visibility = View.VISIBLE
        pos_bt.text = pos_btn
        neg_bt.text = neg_btn
        title_t.text = title
        info_t.text = msg

        builder.setView(layoutView)
        val alertDialog = builder.create()

        val window = alertDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.show()
        pos_bt.setOnClickListener { view: View? -> alertDialog.dismiss() }
        neg_bt.setOnClickListener { view: View? ->
            finishAffinity()
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    override fun onResume() {
        super.onResume()
        if (Common.is_resume_needed) {
            Common.is_resume_needed = false
        }
        if(isForceUpdate) {
            InAppUpdate.setImmediateUpdateOnResume(appUpdateManager, this@MainFragment)
        }else{
            InAppUpdate.setFlexibleUpdateOnResume(appUpdateManager, this@MainFragment)

        }
        // Runs on every resume from API 30 up, so the permission dialog returns each time the app
        // comes back without all-files access; a resume that recreates leaves it to the new screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // While Common.isPermissionIntent is set the dialog is skipped, so a resume on return
            // from settings goes straight to the recreate below.
            if (!Environment.isExternalStorageManager() && !Common.isPermissionIntent) {
                checkManagePermission()
            }
        }
        // Set by getManagePermission. Clearing it before recreate() stops the recreated activity
        // from recreating again on its own first resume.
        if (Common.isPermissionIntent){

            Common.isPermissionIntent=false
            recreate()
        }
    }

    fun checkManagePermission(){

        // A dialog still showing from an earlier resume stays; otherwise a new one replaces the
        // earlier permissionDialog reference.
        if (::permissionDialog.isInitialized && permissionDialog.isShowing) return
        permissionDialog = Dialog(this@MainFragment)
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        permissionDialog.setContentView(R.layout.permission_alert)
        permissionDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        permissionDialog.setCancelable(false)

        val permissionSwitch = permissionDialog.findViewById<Switch>(R.id.permis_alert_on)

        // Toggling the switch either way opens the settings page and closes the dialog. If access
        // is still missing on return, the recreated screen shows a new dialog.
        permissionSwitch.setOnCheckedChangeListener { compoundButton, b ->
            getManagePermission()
            permissionDialog.dismiss()
        }

        // Returning true consumes every key, so only the switch can leave the dialog. Back
        // finishes the activity rather than dismissing the dialog.
        permissionDialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish()
            }

            // Capture all other key events
            true
        })
        permissionDialog.show()
    }

    fun getManagePermission(){
        // Set before startActivity so the onResume that follows the return from settings recreates
        // the screen instead of showing the dialog again.
        Common.isPermissionIntent=true
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
        // A "package:" URI with this app's package name points the settings intent at this app's
        // own access page.
        val uri = Uri.fromParts("package", this.packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both outcomes end this activity; only RESULT_OK also shows the restart toast.
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                finish()
            } else {
                Toast.makeText(applicationContext, "Please restart the application", Toast.LENGTH_SHORT).show()

                finish()
            }
        }

        // When isForceUpdate is true, a cancelled or failed update closes the whole task through
        // finishAffinity.
        if (requestCode == InAppUpdate.REQUEST_APP_UPDATE) {
            // RESULT_OK only shows a toast; the activity keeps running.
            if (resultCode != RESULT_OK) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(applicationContext, "Update Cancelled", Toast.LENGTH_LONG)
                        .show()
                    if (isForceUpdate) {
                        //Exit from app
                        finishAffinity()
                    }
                } else {
                    // RESULT_IN_APP_UPDATE_FAILED, or any other failure code.
                    Toast.makeText(applicationContext, "Update Failed", Toast.LENGTH_LONG).show()
                    if (isForceUpdate) {
                        //Exit from app
                        finishAffinity()
                    }
                }
            } else {
                Toast.makeText(applicationContext, "Updated successfully", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onPause() {
        // Cleared on pause as well as resume, so the flag set by selectItem does not outlive the
        // external app's visit.
        if (Common.is_resume_needed) {
            Common.is_resume_needed = false
        }
        super.onPause()
    }
    /**
     * An inner class, so it can call the activity's selectItem; it passes the list position
     * through unchanged.
     */
    private inner class DrawerItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent: AdapterView<*>?, view: View,
            position: Int, id: Long
        ) {
            selectItem(position)
        }
    }
    companion object {
        private const val MY_REQUEST_CODE = 302
        /**
         * Returns the navigation bar height in pixels as the real display height minus the usable
         * height. For example, real 2340 and usable 2214 give 126. Only height is compared, so a
         * bar that takes width instead gives 0, as does a device below API 17.
         */
        fun getSoftButtonsBarSizePort(activity: Activity): Int {
            // getRealMetrics is only available with API 17 and +
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val metrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(metrics)
                val usableHeight = metrics.heightPixels
                // The same metrics object is refilled here, which is why usableHeight had to be
                // read first.
                activity.windowManager.defaultDisplay.getRealMetrics(metrics)
                val realHeight = metrics.heightPixels
                if (realHeight > usableHeight) return realHeight - usableHeight else return 0
            }
            return 0
        }
    }

}
