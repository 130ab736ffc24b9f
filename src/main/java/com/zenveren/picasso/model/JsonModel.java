/*
 * Declares an empty abstract type; none of the shown models extend it.
 */
package com.zenveren.picasso.model;

public abstract class JsonModel {

}
