/*
 * Holds twenty-six string arrays, one per letter field from A to Z. Each is reachable both as a
 * public field and through a matching get/set pair, and toString renders them all on one line.
 * There is no logic beyond storing and returning references. Every field starts as null until
 * something assigns it, and a caller may read or write either the field or its accessor with the
 * same effect.
 */
package com.galbenix.gq.bean;

import java.util.Arrays;

public class CityList {
	
	/**
	 * Builds one string that lists every letter in alphabetical order with Arrays.toString of its
	 * array. A null array prints as null, and an array such as {"x","y"} prints as [x, y].
	 */
	@Override
	public String toString() {
		return "CityList [A=" + Arrays.toString(A) + ", B="
				+ Arrays.toString(B) + ", C=" + Arrays.toString(C)
				+ ", D=" + Arrays.toString(D) + ", E="
				+ Arrays.toString(E) + ", F=" + Arrays.toString(F)
				+ ", G=" + Arrays.toString(G) + ", H="
				+ Arrays.toString(H) + ", I=" + Arrays.toString(I)
				+ ", J=" + Arrays.toString(J) + ", K="
				+ Arrays.toString(K) + ", L=" + Arrays.toString(L)
				+ ", M=" + Arrays.toString(M) + ", N="
				+ Arrays.toString(N) + ", O=" + Arrays.toString(O)
				+ ", P=" + Arrays.toString(P) + ", Q="
				+ Arrays.toString(Q) + ", R=" + Arrays.toString(R)
				+ ", S=" + Arrays.toString(S) + ", T="
				+ Arrays.toString(T) + ", U=" + Arrays.toString(U)
				+ ", V=" + Arrays.toString(V) + ", W="
				+ Arrays.toString(W) + ", X=" + Arrays.toString(X)
				+ ", Y=" + Arrays.toString(Y) + ", Z="
				+ Arrays.toString(Z) + "]";
	}

	/**
	 * The field order here matches the toString order. Each array is whatever reference a caller
	 * assigned; no rule on length or content is enforced.
	 */
	public String[] A;
	public String[] B;

	public String[] C;

	public String[] D;

	public String[] E;

	public String[] F;

	public String[] G;
	public String[] H;

	public String[] I;

	public String[] J;

	public String[] K;

	public String[] L;

	public String[] M;

	public String[] N;

	public String[] O;

	public String[] P;

	public String[] Q;

	public String[] R;

	public String[] S;

	public String[] T;

	public String[] U;

	public String[] V;

	public String[] W;

	public String[] X;

	public String[] Y;

	public String[] Z;

	/**
	 * Each getter hands back the stored array itself, so a caller that changes its elements
	 * changes them in this object too.
	 */
	public String[] getA() {
		return A;
	}

	/**
	 * Each setter keeps the passed reference as is, null included; nothing is copied or checked.
	 */
	public void setA(String[] A) {
		this.A = A;
	}

	public String[] getB() {
		return B;
	}

	public void setB(String[] B) {
		this.B = B;
	}

	public String[] getC() {
		return C;
	}

	public void setC(String[] C) {
		this.C = C;
	}

	public String[] getD() {
		return D;
	}

	public void setD(String[] D) {
		this.D = D;
	}

	public String[] getE() {
		return E;
	}

	public void setE(String[] E) {
		this.E = E;
	}

	public String[] getF() {
		return F;
	}

	public void setF(String[] F) {
		this.F = F;
	}

	public String[] getG() {
		return G;
	}

	public void setG(String[] G) {
		this.G = G;
	}

	public String[] getH() {
		return H;
	}

	public void setH(String[] H) {
		this.H = H;
	}

	public String[] getI() {
		return I;
	}

	public void setI(String[] I) {
		this.I = I;
	}

	public String[] getJ() {
		return J;
	}

	public void setJ(String[] J) {
		this.J = J;
	}

	public String[] getK() {
		return K;
	}

	public void setK(String[] K) {
		this.K = K;
	}

	public String[] getL() {
		return L;
	}

	public void setL(String[] L) {
		this.L = L;
	}

	public String[] getM() {
		return M;
	}

	public void setM(String[] M) {
		this.M = M;
	}

	public String[] getN() {
		return N;
	}

	public void setN(String[] N) {
		this.N = N;
	}

	public String[] getO() {
		return O;
	}

	public void setO(String[] O) {
		this.O = O;
	}

	public String[] getP() {
		return P;
	}

	public void setP(String[] P) {
		this.P = P;
	}

	public String[] getQ() {
		return Q;
	}

	public void setQ(String[] Q) {
		this.Q = Q;
	}

	public String[] getR() {
		return R;
	}

	public void setR(String[] R) {
		this.R = R;
	}

	public String[] getS() {
		return S;
	}

	public void setS(String[] S) {
		this.S = S;
	}

	public String[] getT() {
		return T;
	}

	public void setT(String[] T) {
		this.T = T;
	}

	public String[] getU() {
		return U;
	}

	public void setU(String[] U) {
		this.U = U;
	}

	public String[] getV() {
		return V;
	}

	public void setV(String[] V) {
		this.V = V;
	}

	public String[] getW() {
		return W;
	}

	public void setW(String[] W) {
		this.W = W;
	}

	public String[] getX() {
		return X;
	}

	public void setX(String[] X) {
		this.X = X;
	}

	public String[] getY() {
		return Y;
	}

	public void setY(String[] Y) {
		this.Y = Y;
	}

	public String[] getZ() {
		return Z;
	}

	/**
	 * A new letter field would also need its own accessor pair and a toString entry to be listed.
	 */
	public void setZ(String[] Z) {
		this.Z = Z;
	}
}
