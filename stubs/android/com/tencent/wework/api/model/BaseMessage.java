/*
 * Stand-in for the unavailable WeWork (企业微信) SDK com.tencent.wework.api, written from its
 * caller (LoginActivity): the common type of requests and answers.
 */
package com.tencent.wework.api.model;

public abstract class BaseMessage {
}
