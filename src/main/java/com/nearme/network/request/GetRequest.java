/*
 * Builds a GET URL for a request subclass. Each non-static field declared on the concrete class
 * that lacks @Ignore becomes a URL-encoded query parameter, and a Map field adds its own entries
 * instead. Inherited fields are not read. Each class's field list is found by reflection on first
 * use and kept in a static concurrent cache. The cache strategy defaults to STANDERED.
 */
package com.nearme.network.request;

import com.nearme.network.cache.CacheStrategy;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GetRequest extends IRequest  {

	/**
	 * Keyed by the concrete subclass, because getDeclaredFields differs per class.
	 */
	private static final Map<Class<? extends IRequest>,List<Field>> FIELD_CACHE = new ConcurrentHashMap<Class<? extends IRequest>,List<Field>>();

	/**
	 * Writes '?' for the first parameter and '&' otherwise, then name=value with only the value
	 * UTF-8 form-encoded. For example, name "q" with value "a b" gives "?q=a+b". The name is
	 * appended unencoded.
	 */
	private void appendParame(StringBuilder sb, String parameName, String parameValue, boolean first) {
	    String value=String.valueOf(parameValue);
	    if(first){
	        sb.append("?");
	    }else{
	        sb.append("&");
	    }
		try {
			value= URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			//ignore
		}
		sb.append(parameName).append("=").append(value);
	}

	public CacheStrategy cacheStrategy() {
        return CacheStrategy.STANDERED;
	}

	public String generateRequestBody() {

		String url=getUrl();

		StringBuilder sb =new StringBuilder();
		sb.append(url);
		Class<? extends IRequest> cls =getClass();
		List<Field> fields=FIELD_CACHE.get(cls);
		if(fields==null){
			 fields = new ArrayList<Field>();
			Field[] fs=cls.getDeclaredFields();
			for(Field f:fs){
				if(Modifier.isStatic(f.getModifiers())){
					continue;
				}
				if(f.isAnnotationPresent(Ignore.class)){
				    continue;
				}
				fields.add(f);
			}
			FIELD_CACHE.put(cls, fields);
		}
		// A URL that already holds '?' makes every parameter start with '&'. For example,
		// "/list?x=1" plus a field size=10 yields "/list?x=1&size=10".
		boolean first=url==null||!url.contains("?");
		for(Field f:fields){
			String key=f.getName();
			Object value =null;
			f.setAccessible(true);
			try {
				value = f.get(this);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			// Only a field declared exactly as Map, not as HashMap, is expanded into its key-value
			// pairs. A null map throws inside the try, is printed, and adds nothing.
			if(f.getType()==Map.class){
				try{
					@SuppressWarnings("unchecked")
					Map<String,String> vMap=(Map<String, String>) value;
					for(String k:vMap.keySet()){
						String v=vMap.get(k);
						if(first){
							appendParame(sb, k, v, first);
							first = false;
						}else{
							appendParame(sb, k, v, first);
						}
					}
				}catch (Throwable t) {
					t.printStackTrace();
				}
			}else if(first){
				appendParame(sb, key, String.valueOf(value), first);
				first = false;
			}else{
				appendParame(sb, key, String.valueOf(value), first);
			}
		}
		return sb.toString();
	}

}
