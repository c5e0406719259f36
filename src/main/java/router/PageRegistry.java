package router;

import routing.HandlerInitializer;

/**
 * 类描述: pageUri注册
 */
public interface PageRegistry extends HandlerInitializer<PageAnnotationHandler> {

}
