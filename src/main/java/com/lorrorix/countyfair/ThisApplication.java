/*
 * Uses the shared application class unchanged as this package's application type.
 */
package com.lorrorix.countyfair;

import com.bridania.master.MyApplication;

public class ThisApplication extends MyApplication {

}
