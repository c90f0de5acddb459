/*
 * Inflates the main layout, finds the NavHostFragment and binds the bottom navigation to its
 * controller. Selecting an item then navigates to the destination with the same id, and the
 * highlighted item follows the current destination.
 */
package app.belsanix.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import app.belsanix.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Hosts Home, Check, Alerts and Settings; the bottom navigation picks which one nav_host_fragment
 * shows.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        findViewById<BottomNavigationView>(R.id.bottom_nav).setupWithNavController(navHost.navController)
    }
}
