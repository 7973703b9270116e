/*
 * Registers the app's own generated mapper once, in the constructor, so data-binding lookups for
 * the app's layouts go through it.
 */
package androidx.databinding;

/**
 * The class the data-binding compiler generates in an app build; DataBindingUtil instantiates it
 * and reaches the app's layouts through the mapper it registers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.pritabex.lima.DataBinderMapperImpl());
    }
}
