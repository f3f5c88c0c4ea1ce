/*
 * Declares the string keys for persisted values, each annotated with PersistType to give the class
 * its value must have and a Category. PersistStore reads these public fields by reflection when it
 * is built. A new key is accepted by the store only if it carries the annotation and stays public.
 */
package cn.dallevan.base.utils.persist;

import cn.dallevan.base.data.RoleData;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class PersistKey {
	
	/**
	 * PersistStore records only classType, so the category lives in the annotation alone.
	 */
	protected enum Category {
		INIT, 
		ACCOUNT, 
		GAME
	}
	
	
	/**
	 * Runtime retention is required because PersistStore queries the annotation by reflection;
	 * without it no key would be registered.
	 */
	@Inherited
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface PersistType {
		Class  classType();
		Category category();
	}
	
	@PersistType(classType = Boolean.class, category = Category.INIT)
	public static final String PRE_INITED = "ft_pre_inited";
	
	/* 是否已经初始化 */
	@PersistType(classType = Boolean.class, category = Category.INIT)
	public static final String INITED = "ft_inited";
	
	@PersistType(classType = Boolean.class, category = Category.INIT)
	public static final String REMOTE_SYSCONFIG_SUCC = "ft_remote_sysconfig_succ";
	
	/**
	 * Values are matched by exact class, so this key takes an Integer, while a Long fails the
	 * check in PersistStore.
	 */
	@PersistType(classType = Integer.class, category = Category.GAME)
	public static final String GAME_VER_CODE = "ft_game_ver_code";
	
	@PersistType(classType = String.class, category = Category.GAME)
	public static final String GAME_VER_NAME = "ft_game_ver_name";
	
	@PersistType(classType = Integer.class, category = Category.GAME)
	public static final String GAME_ID = "ft_game_id";
	
	@PersistType(classType = String.class, category = Category.GAME)
	public static final String CHANNEL_ID = "ft_channel_id";
	
	@PersistType(classType = String.class, category = Category.ACCOUNT)
	public static final String GAME_CALLBACK_URL = "ft_game_callback_url";
	
	@PersistType(classType = String.class, category = Category.GAME)
	public static final String CHANNEL_VER = "ft_channel_ver";
	
	/* 用户id */
	@PersistType(classType = String.class, category = Category.ACCOUNT)
	public static final String USER_ID = "ft_user_id";
	
	/* 用户登录token */
	@PersistType(classType = String.class, category = Category.ACCOUNT)
	public static final String TOKEN = "ft_token";
	
	/* 角色数据 */
	@PersistType(classType = RoleData.class, category = Category.ACCOUNT)
	public static final String ROLE_DATA = "ft_role_data";
	
	/* 用户上一次支付成功的类型 */
	@PersistType(classType = Integer.class, category = Category.INIT)
	public static final String PAY_TYPE = "ft_pay_type";
	
	
	/** 值为0 **/
	public static final int VALUE_ZERO = 0;
	/** 值为1 **/
	public static final int VALUE_ONE = 1;
}
