/*
 * Chooses how HttpUtility sends its parameters: in the URL for Get, as a form body for Post.
 */
package cn.prilatix.mstmerchantapp.kit;

/**
 * 请求方式
 */
public enum HttpMethod {
	Get, Post
}
