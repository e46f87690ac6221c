package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK: the result of a command (alias, tags, ...).
 */
public class GTCmdMessage {
}
