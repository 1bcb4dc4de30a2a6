/*
 * ContactBase subclass that adds no fields or methods of its own.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

public final  class ContactItem extends ContactBase{
}
