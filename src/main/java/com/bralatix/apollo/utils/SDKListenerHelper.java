package com.bralatix.apollo.utils;

import android.content.Context;

import com.bralatix.apollo.mydriveclasses.MyDriveApplication;
import com.bralatix.sdk.IManager;
import com.bralatix.sdk.ObserverCallBack;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A class used to link an ArrayList of observers to a specific IManager.
 */
public abstract class SDKListenerHelper implements ObserverCallBack {

	private static final String TAG = "SDKListenerHelper";
	
	private Context context;
	/**
	 * Created lazily by getObservers. This helper is registered with the IManager only while the
	 * list is non-empty.
	 */
	private ArrayList<ObserverCallBack> observers;
	
	//Constructors 
    public SDKListenerHelper(Context context) {
        this.context = context;
    }

	//Abstract methods
    public abstract IManager getIManager(Context context);
 
    //Getters & setters
    private ArrayList<ObserverCallBack> getObservers() {
        if(this.observers == null) {
        	this.observers = new ArrayList<ObserverCallBack>();
        }
        return observers;
    }
    
    //Methods
    
    /*
     * Adds an observer
     */
    public void addObserver(ObserverCallBack observer) {
		// The size is read before adding so that registration happens only on the change from 0 to
		// 1. Null and duplicate observers are ignored.
		int count = getObservers().size();

		if (observer != null && getObservers().indexOf(observer) < 0)
			getObservers().add(observer);

		if (count == 0 && getObservers().size() > 0)
			getIManager(this.context).addObserver(this);
	}
 
	/*
     * Removes an observer
     */
	public void removeObserver(ObserverCallBack observer) {
		// Deregisters whenever the list is empty after this call, even if the observer was not in
		// the list.
		if (getObservers().indexOf(observer) >= 0)
			getObservers().remove(observer);

		if (getObservers().size() == 0)
			getIManager(this.context).removeObserver(this);
	}
	
	/*
     * Acts as the callback observer that will be listening to changes to the passed IManager (via the provided getIManager() function)
     */
	@Override
	public void notifyCallBack() {
	    
	    // While the app is not permitted to run, no observer is notified.
	    if (MyDriveApplication.getApp(context).isRunPermitted()) {
		    // A copy is walked, so an observer that adds or removes observers in its callback
		    // does not break the loop.
		    Iterator<ObserverCallBack> it = new ArrayList<ObserverCallBack>(getObservers()).iterator();
	        while (it.hasNext()) {
	           // Each observer gets its own try, so one throwing observer does not stop the others
	           // from being notified.
	           try {
	               it.next().notifyCallBack();
	           } catch (Exception e) {
	               MyDriveLogger.Log("e", TAG, "notifyCallBack", context, e);
	           }
	       }
	    } else {
       	   MyDriveLogger.Log("i", TAG, "notifyCallBack", context, "callback ignored because app is terminated");
	    }
	}
	
	protected MyDriveApplication getApp() {
		return (MyDriveApplication) context.getApplicationContext();
	}
}
