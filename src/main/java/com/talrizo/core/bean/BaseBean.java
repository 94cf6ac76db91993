/*
 * Empty common supertype for the bean classes.
 */
package com.talrizo.core.bean;

public class BaseBean {
}
