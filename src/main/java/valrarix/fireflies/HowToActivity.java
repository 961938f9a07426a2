/*
 * Sets the package name, the free-version flag and the matching app-name string on the base how-to
 * activity, and only then runs its onCreate.
 */
package valrarix.fireflies;

import android.os.Bundle;

public class HowToActivity extends valrarix._engine30.HowToActivity{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		FULL_VERSION_PACKAGE = "valrarix.fireflies";
		IS_FREE_VERSION = false;
		if(IS_FREE_VERSION)
			APP_NAME = R.string.app_name;
		else
			APP_NAME = R.string.app_name_paid;
		super.onCreate(savedInstanceState);	
	}
}
