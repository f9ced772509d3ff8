// Stand-in for the Sigmob ad SDK's ReflectMethod: calls a method by name through reflection,
// looked up by the declared parameter classes given; a Class target means a static method.
package com.sigmob.sdk.base.common.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectMethod {
    private final Object target;
    private final String methodName;
    private final List<Class<?>> parameterClasses = new ArrayList<>();
    private final List<Object> parameters = new ArrayList<>();

    public ReflectMethod(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public ReflectMethod addParameter(Class<?> clazz, Object parameter) {
        parameterClasses.add(clazz);
        parameters.add(parameter);
        return this;
    }

    public ReflectMethod addParam(Class<?> clazz, Object parameter) {
        return addParameter(clazz, parameter);
    }

    public Object invoke() throws Exception {
        boolean isStatic = target instanceof Class;
        Class<?> clazz = isStatic ? (Class<?>) target : target.getClass();
        Method method = clazz.getMethod(methodName, parameterClasses.toArray(new Class<?>[0]));
        return method.invoke(isStatic ? null : target, parameters.toArray());
    }

    public Object execute() throws Exception {
        return invoke();
    }
}
