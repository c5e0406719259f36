package router;

import routing.HandlerInitializer;

/**
 * 类描述: uri注册
 */
public interface UriRegistry extends HandlerInitializer<UriAnnotationHandler> {

}
