/*
 * Empty marker interface that view types, such as the contract's View, extend.
 */
package com.oplus.multiapp.base;

public interface BaseView {}
