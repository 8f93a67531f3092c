/* Stand-in for Realm (io.realm); see Realm.java. The accessors of model Pregunta. */
package io.realm;

public interface com_zallalio_casascuidado_models_PreguntaRealmProxyInterface {
    int realmGet$pregunta();
    void realmSet$pregunta(int value);
    int realmGet$segmento();
    void realmSet$segmento(int value);
    String realmGet$texto_pregunta();
    void realmSet$texto_pregunta(String value);
    String realmGet$observaciones();
    void realmSet$observaciones(String value);
    String realmGet$tipo_pregunta();
    void realmSet$tipo_pregunta(String value);
    boolean realmGet$mensual();
    void realmSet$mensual(boolean value);
    boolean realmGet$bimensual();
    void realmSet$bimensual(boolean value);
}
