/* Stand-in for Realm (io.realm); see Realm.java. The accessors of model Respuesta. */
package io.realm;

public interface com_zallalio_casascuidado_models_RespuestaRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$pregunta();
    void realmSet$pregunta(int value);
    int realmGet$casa();
    void realmSet$casa(int value);
    int realmGet$visita();
    void realmSet$visita(int value);
    String realmGet$texto_respuesta();
    void realmSet$texto_respuesta(String value);
    boolean realmGet$contestada();
    void realmSet$contestada(boolean value);
    boolean realmGet$enviada();
    void realmSet$enviada(boolean value);
}
