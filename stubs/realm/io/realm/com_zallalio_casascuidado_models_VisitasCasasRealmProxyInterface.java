/* Stand-in for Realm (io.realm); see Realm.java. The accessors of model VisitasCasas. */
package io.realm;

public interface com_zallalio_casascuidado_models_VisitasCasasRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$casa();
    void realmSet$casa(int value);
    String realmGet$fecha_visita_inicio();
    void realmSet$fecha_visita_inicio(String value);
    String realmGet$fecha_visita_fin();
    void realmSet$fecha_visita_fin(String value);
    String realmGet$fecha_enviada();
    void realmSet$fecha_enviada(String value);
    String realmGet$fecha_cancelada();
    void realmSet$fecha_cancelada(String value);
    double realmGet$lat_visita();
    void realmSet$lat_visita(double value);
    double realmGet$long_visita();
    void realmSet$long_visita(double value);
    boolean realmGet$terminada();
    void realmSet$terminada(boolean value);
    boolean realmGet$cancelada();
    void realmSet$cancelada(boolean value);
    boolean realmGet$enviada();
    void realmSet$enviada(boolean value);
    boolean realmGet$hay_comentarios();
    void realmSet$hay_comentarios(boolean value);
    boolean realmGet$mensual();
    void realmSet$mensual(boolean value);
    boolean realmGet$bimensual();
    void realmSet$bimensual(boolean value);
    boolean realmGet$finalizado_forzado();
    void realmSet$finalizado_forzado(boolean value);
    String realmGet$ultimo_cambio();
    void realmSet$ultimo_cambio(String value);
    String realmGet$observaciones();
    void realmSet$observaciones(String value);
    int realmGet$id_db();
    void realmSet$id_db(int value);
    int realmGet$user_id();
    void realmSet$user_id(int value);
}
