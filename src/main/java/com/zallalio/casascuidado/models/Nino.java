/*
 * Realm model of one child, keyed by the nino number, recording the house number, name, age, sex,
 * a photo held as a string, scholarship and active flags, balance, birth date and registration
 * date. The full constructor passes each argument through its setter in declared order.
 */
package com.zallalio.casascuidado.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Nino extends RealmObject {

    @PrimaryKey
    private int     nino;
    /**
     * House number only, not a Realm link to Casa.
     */
    private int     casa;
    private String  nombre;
    /**
     * Age is stored as text independent of fecha_nacimiento, so nothing keeps the two in step.
     */
    private String  edad;
    private String  sexo;
    /**
     * The photo is kept as a String inside the row itself rather than as a file path.
     */
    private String  foto64;
    private boolean becado;
    private boolean activo;
    /**
     * Primitive double, so the balance defaults to 0.0 and is subject to floating-point rounding.
     */
    private double  saldo;
    private Date    fecha_nacimiento;
    /**
     * Read through getfecha_alta and written through setFecha_alta.
     */
    private Date    fecha_alta;

    public Nino() {
    }

    public Nino(int nino, int casa, String nombre, String edad, String sexo, String foto64, boolean becado, boolean activo, double saldo,Date fecha_nacimiento, Date fecha_alta) {

        setNino (nino);
        setCasa(casa);
        setNombre (nombre);
        setEdad(edad);
        setSexo(sexo);
        setFoto64(foto64);
        setBecado(becado);
        setActivo(activo);
        setSaldo(saldo);
        setFecha_nacimiento(fecha_nacimiento);
        setFecha_alta(fecha_alta);
    }

    public int getCasa() {
        return casa;
    }

    public void setCasa(int casa) {
        this.casa = casa;
    }

    public int getNino() {
        return nino;
    }

    public void setNino(int nino) {
        this.nino = nino;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEdad() {
        return edad;
    }

    public void setEdad(String edad) {
        this.edad = edad;
    }

    public String getFoto64() {
        return foto64;
    }

    public void setFoto64(String foto) {
        this.foto64 = foto;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public boolean isBecado() {
        return becado;
    }

    public void setBecado(boolean becado) {
        this.becado = becado;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public Date getFecha_nacimiento() {
        return fecha_nacimiento;
    }

    public void setFecha_nacimiento(Date fecha_nacimiento) {
        this.fecha_nacimiento = fecha_nacimiento;
    }

    public Date getfecha_alta() {
        return fecha_alta;
    }

    public void setFecha_alta(Date fecha_alta) {
        this.fecha_alta = fecha_alta;
    }
}
