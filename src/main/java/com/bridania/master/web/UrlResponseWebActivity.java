/*
 * Abstract WebActivity base for activities listening to UrlResponseWebFragment.
 */
package com.bridania.master.web;

public abstract class UrlResponseWebActivity extends WebActivity implements UrlResponseWebFragment.UrlResponseListener {
}
