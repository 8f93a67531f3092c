/*
 * Realm model of one house, keyed by its casa number, holding its access key, the mother's name,
 * address, city, phone, type, GPS position, last visit date and two child counts. The full
 * constructor routes every value through the setters, and the no-argument constructor is the one
 * Realm needs to build objects itself.
 */
package com.zallalio.casascuidado.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Casa extends RealmObject {



    /**
     * Primary key: two Casa objects with the same number cannot both be stored, and copyToRealm of
     * a duplicate throws instead of overwriting.
     */
    @PrimaryKey
    private int     casa;
    private String  clave;
    private String  nombre_madre;
    private String  domicilio;
    private String  colonia;
    private String  nombre_ciudad;
    private String  telefono;
    private String  tipo;
    /**
     * Latitude and longitude are primitive doubles, so a house without a position reads 0.0, 0.0
     * rather than null.
     */
    private double  latitud;
    private double  longitud;
    /**
     * Nullable; stays null when no visit date is given.
     */
    private Date    ultima_visita;
    /**
     * numero_ninos and total_ninos_casa are stored separately, and the model keeps no rule between
     * them.
     */
    private int     numero_ninos;
    private int     total_ninos_casa;

    public Casa() {
    }

    /**
     * The contrasena argument is stored as clave; every other argument maps to the field in the
     * same position.
     */
    public Casa(int CasaCrea, String contrasena, String nombreMadre, String CasaDomicilio, String colonia, String nombreCiudad, String telefono, String tipoCasa, double latitud, double longitud, Date ultimaVisita, int numeroNinos, int totalCasa ) {
        setCasa (CasaCrea);
        setClave (contrasena);
        setNombre_ciudad (nombreCiudad);
        setNombre_madre (nombreMadre);
        setDomicilio (CasaDomicilio);
        setColonia (colonia);
        setTelefono (telefono);
        setTipo (tipoCasa);
        setLatitud (latitud);
        setLongitud (longitud);
        setUltima_visita (ultimaVisita);
        setNumero_ninos (numeroNinos);
        setTotal_ninos_casa (totalCasa);
    }

    public int getCasa() {
        return casa;
    }

    public void setCasa(int casa) {
        this.casa = casa;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getNombre_madre() {
        return nombre_madre;
    }

    public void setNombre_madre(String nombre_madre) {
        this.nombre_madre = nombre_madre;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(String domicilio) {
        this.domicilio = domicilio;
    }

    public String getColonia() {
        return colonia;
    }

    public void setColonia(String colonia) {
        this.colonia = colonia;
    }

    public String getNombre_ciudad() {
        return nombre_ciudad;
    }

    public void setNombre_ciudad(String nombre_ciudad) {
        this.nombre_ciudad = nombre_ciudad;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public Date getUltima_visita() {
        return ultima_visita;
    }

    public void setUltima_visita(Date ultima_visita) {
        this.ultima_visita = ultima_visita;
    }

    public int getNumero_ninos() {
        return numero_ninos;
    }

    public void setNumero_ninos(int numero_ninos) {
        this.numero_ninos = numero_ninos;
    }

    public int getTotal_ninos_casa() {
        return total_ninos_casa;
    }

    public void setTotal_ninos_casa(int total_ninos_casa) {
        this.total_ninos_casa = total_ninos_casa;
    }
}
