/*
 * Empty class with no members; LocationManager.LocationInfo extends it.
 */
package com.talrizo.location.base;

public class LocationBase {

}
