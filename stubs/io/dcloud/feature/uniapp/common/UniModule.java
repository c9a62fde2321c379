// Stand-in for the uni-app host's module base class (io.dcloud, supplied by the host app at run time,
// not by any registry). AppModule only extends it; no member of it is called.
package io.dcloud.feature.uniapp.common;

public class UniModule {
}
