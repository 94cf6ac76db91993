package com.talrizo.core.bean;

/**
 * The training stats of one user, with the follow relation of the current user to that user.
 */
public class UserStat extends UserStats {
}
