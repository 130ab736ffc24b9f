/*
 * Gson type token capturing User so JSON replies parse into that model.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.User;
import com.google.gson.reflect.TypeToken;

class UserTypeToken extends TypeToken<User> {
}
